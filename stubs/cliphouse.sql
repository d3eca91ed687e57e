-- Stand-in for the Cliphouse video site's database: the tables that
-- CliphouseUtils reads and writes, and a few countries.
CREATE TABLE IF NOT EXISTS countries (
  code CHAR(2) NOT NULL PRIMARY KEY,
  name VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS videos (
  vid_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  user_name VARCHAR(255),
  file_ref VARCHAR(255),
  added_date DATETIME
);

INSERT IGNORE INTO countries (code, name) VALUES
  ('GB', 'United Kingdom'),
  ('US', 'United States'),
  ('FR', 'France'),
  ('DE', 'Germany'),
  ('IE', 'Ireland');
