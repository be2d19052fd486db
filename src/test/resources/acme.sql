-- Sample platform "acme": its owner logs in as acme with the user source's password (acme-secret)
DELETE FROM connections;
DELETE FROM users;
DELETE FROM roles;
INSERT INTO connections (id, request, connection) VALUES ('acme', 'acme',
	'<source><connection_info><vendor>postgresql</vendor><host>localhost</host><port>5432</port><database>security</database>'
	|| '<authentication><user>postgres</user><password>acme-data</password></authentication></connection_info></source>'
	|| '<source><connection_info><vendor>postgresql</vendor><host>localhost</host><port>5432</port><database>security</database>'
	|| '<authentication><user>postgres</user><password>acme-secret</password></authentication></connection_info></source>');
INSERT INTO users (name, password, email, usr) VALUES ('bob', 'bob-secret', 'bob@acme.example.com', 'developer');
INSERT INTO roles (role) VALUES ('<role>developer</role>');
