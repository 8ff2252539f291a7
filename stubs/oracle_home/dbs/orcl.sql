-- Stands in for the database of SID orcl: the dictionary tables the assistant queries (H2, MODE=Oracle).
-- Users and passwords are the rows of sys.dba_users; each user's schema is owned by the H2 user of its name
-- (which only owns schemas: sessions always run as the H2 user SYS).
create schema sys;
create table sys.dba_users (user_id number, username varchar2(128), password varchar2(128), account_status varchar2(32));
insert into sys.dba_users values (0, 'SYS', 'change_on_install', 'OPEN');
insert into sys.dba_users values (5, 'SYSTEM', 'manager', 'OPEN');
insert into sys.dba_users values (34, 'DBSNMP', 'dbsnmp', 'EXPIRED & LOCKED');
create user system password '';
create schema system authorization system;
create user dbsnmp password '';
create schema dbsnmp authorization dbsnmp;

create table sys.v$parameter (name varchar2(80), value varchar2(512));
insert into sys.v$parameter values ('db_name', 'orcl');
insert into sys.v$parameter values ('db_unique_name', 'orcl');
insert into sys.v$parameter values ('db_domain', null);
insert into sys.v$parameter values ('instance_name', 'orcl');
insert into sys.v$parameter values ('service_names', 'orcl');
insert into sys.v$parameter values ('db_block_size', '8192');
insert into sys.v$parameter values ('job_queue_processes', '10');
insert into sys.v$parameter values ('db_recovery_file_dest', null);
insert into sys.v$parameter values ('db_recovery_file_dest_size', '0');

create table sys.v$database (dbid number, name varchar2(9), db_unique_name varchar2(30));
insert into sys.v$database values (1187654321, 'ORCL', 'orcl');

create table sys.v$instance (instance_name varchar2(16), status varchar2(12), logins varchar2(10));
insert into sys.v$instance values ('orcl', 'OPEN', 'ALLOWED');

create table sys.v$sga_dynamic_components (component varchar2(64), current_size number);
insert into sys.v$sga_dynamic_components values ('shared pool', 100663296);
insert into sys.v$sga_dynamic_components values ('large pool', 4194304);
insert into sys.v$sga_dynamic_components values ('java pool', 4194304);
insert into sys.v$sga_dynamic_components values ('DEFAULT buffer cache', 192937984);

create table sys.v$asm_client (instance_name varchar2(64), db_name varchar2(8));

create table sys.dba_registry (comp_id varchar2(30), comp_name varchar2(255), version varchar2(30), status varchar2(11));
insert into sys.dba_registry values ('CATALOG', 'Catalog Views', '10.2.0.1.0', 'VALID');
insert into sys.dba_registry values ('CATPROC', 'Catalog Procedures', '10.2.0.1.0', 'VALID');

create table sys.global_name (global_name varchar2(4000));
insert into sys.global_name values ('ORCL');
