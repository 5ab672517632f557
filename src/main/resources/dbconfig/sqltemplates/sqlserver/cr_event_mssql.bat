@echo off
rem Creates the event database @ceiInstancePrefix@. Usage:
rem cr_event_mssql.bat dbUser "dbPassword" server=S sauser=U [sapassword="P"]
setlocal
cd /d "%~dp0"
set SQLCMD=sqlcmd -b -S "%~4" -U "%~6" -P "%~8" -v dbUser="%~1" dbPassword="%~2"
%SQLCMD% -i cr_db.mssql || goto end
for %%f in (cr_tbl cr_tbl_catalog cr_stored_procedure ins_metadata catalogSeed) do (
  %SQLCMD% -d "@ceiInstancePrefix@" -i %%f.mssql || goto end
)
:end
exit /b %errorlevel%
