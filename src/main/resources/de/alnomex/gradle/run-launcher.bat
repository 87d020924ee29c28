@echo off
rem Starts the launcher.
cd /d "%~dp0"
call bin\launcher.bat %*
