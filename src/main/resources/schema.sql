create table CREDENTIALS (ID int primary key, USERNAME varchar(64) not null unique, PASSWORD varchar(64) not null);
create table CREDENTIALROLES (CREDENTIALSID int not null references CREDENTIALS(ID), ROLENAME varchar(64) not null);
create table ROLESPERMISSIONS (ROLENAME varchar(64) not null, PERMISSION varchar(128) not null);
