-- Stands in for the ASM instance of SID +ASM (H2, MODE=Oracle): only what the assistant reads on it, the SYS
-- login, the instance's unique name and whether it allows logins.
create schema sys;
create table sys.dba_users (username varchar2(128), password varchar2(128), account_status varchar2(32));
insert into sys.dba_users values ('SYS', 'change_on_install', 'OPEN');

create table sys.v$parameter (name varchar2(80), value varchar2(512));
insert into sys.v$parameter values ('db_unique_name', '+ASM');

create table sys.v$instance (logins varchar2(10));
insert into sys.v$instance values ('ALLOWED');
