-- The msdb database (its tables are made from the Hibernate mappings when the
-- library first connects), the cliphouse database, and the user of both.
CREATE DATABASE IF NOT EXISTS msdb;
CREATE DATABASE IF NOT EXISTS cliphouse;
CREATE USER IF NOT EXISTS 'msdb'@'localhost' IDENTIFIED BY 'msdb';
GRANT ALL ON msdb.* TO 'msdb'@'localhost';
GRANT ALL ON cliphouse.* TO 'msdb'@'localhost';
