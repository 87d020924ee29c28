/*
 * Gradle task in the "Upload" group that opens an SSH session to `remote` over the project's ssh
 * extension, runs `uname -a`, then hands the session to the configured `sessionClosure`. Missing
 * credentials are prompted for first.
 */
package de.alnomex.gradle.task

import groovy.swing.SwingBuilder
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

class DeployDochost extends DefaultTask {

	def remote
	Closure sessionClosure
	
	DeployDochost() {
		group = "Upload"
	}
	
	@TaskAction
	public void deploy(){
		println ("\nConnecting to $remote...")

		project.ssh.run  {
			settings {
				// Must run before the next two lines so the user and password it prompts for are
				// the ones read.
				determineCredentials(project.credentials)

				user = project.credentials.dochostUser
				password = project.credentials.dochostPw
				fileTransfer = 'scp'
			}
			session(remote) {
				execute 'uname -a'
				// let the configured closure run against the ssh session
				sessionClosure.delegate = delegate
				sessionClosure.call()
			}
		}
	}


	public static void determineCredentials(def credentials) {
		// Groovy truth: if either value is null or empty, both are prompted for again.
		if(credentials.dochostUser && credentials.dochostPw)
			return

		def console = System.console()
		if(console) {
			console.printf('\nEnter username: ')
			credentials.dochostUser = console.readLine()

			console.printf('\nEnter password: ')
			credentials.dochostPw = new String(console.readPassword())
		} else {
			// no console available: ask for the credentials in a dialog
			new SwingBuilder().edt{
				dialog(modal: true,
				title: 'Connecting...',
				alwaysOnTop: true,
				resizable: false,
				locationRelativeTo: null,
				pack: true,
				show: true
				) {
					vbox {
						label(text: "username: ")
						// Prefilled with the local user name and selected, so typing replaces it.
						userInput = textField(text : System.getProperty('user.name'))
						userInput.selectAll()
						label(text: "password: ")
						pwInput = passwordField()
						button(defaultButton: true, text: 'OK', actionPerformed: {
							credentials.dochostUser = userInput.text
							credentials.dochostPw = pwInput.text
							dispose()
						})
					}
				}
			}
		}
		// Reached only after a prompt, never when both values were already set.
		println("Use task 'addCredentials' with keys 'dochostUser' and 'dochostPw' if you want to store credentials permanently.")
	}
}
