-- Administration source: one row a platform; id and request hold its name, connection its XML
CREATE TABLE IF NOT EXISTS connections (
	id VARCHAR(255) PRIMARY KEY,
	request VARCHAR(255) NOT NULL,
	connection TEXT NOT NULL
);

-- A platform's user source
CREATE TABLE IF NOT EXISTS users (
	name VARCHAR(255) PRIMARY KEY,
	password VARCHAR(255),
	email VARCHAR(255),
	usr TEXT
);

CREATE TABLE IF NOT EXISTS roles (
	role TEXT
);
