-- VppService default rows (none besides the set-up mark)
-- Marks the database as set up (HSQLTools looks for this table)
DROP TABLE METADATA IF EXISTS;
CREATE TABLE METADATA (NAME VARCHAR(64) NOT NULL PRIMARY KEY, VALUE VARCHAR(255));
