insert into CREDENTIALS (ID, USERNAME, PASSWORD) values (1, 'admin', 'admin'), (2, 'user', 'user');
insert into CREDENTIALROLES (CREDENTIALSID, ROLENAME) values (1, 'Admin'), (1, 'User'), (2, 'User');
insert into ROLESPERMISSIONS (ROLENAME, PERMISSION) values ('Admin', 'admin:*'), ('User', 'report:read');
