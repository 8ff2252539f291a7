-- The console's repository: the SYSMAN schema, created as SYS. The ? is bound to the SYSMAN password.
create user SYSMAN identified by ?;

create table sysman.mgmt_versions (component_name varchar2(64), version varchar2(64), status number, component_mode varchar2(64));
insert into sysman.mgmt_versions values ('DB', '10.2.0.1.0', 1, 'SYSAUX');
insert into sysman.mgmt_versions values ('CORE', '10.2.0.1.0', 1, 'SYSAUX');

create table sysman.mgmt_targets (target_name varchar2(256), target_type varchar2(64), host_name varchar2(256), emd_url varchar2(1024), timezone_region varchar2(64));

create table sysman.mgmt_job (job_name varchar2(64), job_type varchar2(64), target_name varchar2(256), target_type varchar2(64), host_name varchar2(256), host_user varchar2(64), schedule_hour number, schedule_minute number);

-- mgmt_target.set_agent_tzrgn(target_name, tz_region): sets the time zone region of the agent target.
create schema mgmt_target authorization sysman;
create alias mgmt_target.set_agent_tzrgn as $$
void setAgentTzrgn(java.sql.Connection conn, String targetName, String tzRegion) throws java.sql.SQLException
{
  java.sql.PreparedStatement ps = conn.prepareStatement("update sysman.mgmt_targets set timezone_region = ? where target_name = ?");
  ps.setString(1, tzRegion);
  ps.setString(2, targetName);
  ps.executeUpdate();
  ps.close();
}
$$;
