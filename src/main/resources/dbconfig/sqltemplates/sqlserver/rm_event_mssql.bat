@echo off
rem Removes the event database @ceiInstancePrefix@ and the login of dbUser. Usage:
rem rm_event_mssql.bat dbUser server=S sauser=U [sapassword="P"]
sqlcmd -b -S "%~3" -U "%~5" -P "%~7" -v dbUser="%~1" -Q "ALTER DATABASE [@ceiInstancePrefix@] SET SINGLE_USER WITH ROLLBACK IMMEDIATE; DROP DATABASE [@ceiInstancePrefix@]; DROP LOGIN [$(dbUser)]"
exit /b %errorlevel%
