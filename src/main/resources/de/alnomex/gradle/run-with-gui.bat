@echo off
rem Starts the simulation ${simClassName} with its GUI.
cd /d "%~dp0bin"
call launcher.bat ${simClassName} --gui %*
