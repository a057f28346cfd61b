-- UserService tables (HSQLDB). Group ids are an identity column:
-- HSQLTools reserves the ids up to 1000 for the default groups.
CREATE TABLE groups (gid INTEGER IDENTITY, name VARCHAR(255) NOT NULL, type VARCHAR(64));
