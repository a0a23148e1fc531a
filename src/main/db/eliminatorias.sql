-- Build: rm -f src/main/assets/eliminatorias.db && sqlite3 src/main/assets/eliminatorias.db < src/main/db/eliminatorias.sql
--
-- The pre-filled database that DatabaseCreator copies on first start: the tables of NewsDb.onCreate
-- (same statements), user_version 1 so no helper's onCreate runs on it again, and the first four
-- tournament dates of the qualifiers for Brasil 2014. Dates 1 to 3 are played; date 4 is not
-- (scores -1) until the matches refresh brings its results. Match times are GMT-03:00 wall clock.
-- Team and player names agree with stubs/api-data.json.

PRAGMA encoding = 'UTF-8';

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

create table MATCHES (_id integer primary key autoincrement, matchDateNumber integer not null default 0,matchId integer not null default 0,country1Name  text not null,country2Name  text not null,country1Score integer not null default -1,country2Score integer not null default -1,matchStadium  text,matchReferee  text,matchDate  text,matchCity  text,matchCountry  text);
create table TOURNAMENT_DATES (_id integer primary key autoincrement, matchDateNumber integer not null default 0,dateTitle  text not null,date  text not null);
create table TOP_SCORERS (_id integer primary key autoincrement, position integer not null default 0,playerName  text not null,teamName  text not null,goalsScored  integer not null);
create table NEWS (_id integer primary key autoincrement, newsId integer not null default 0,headline  text not null,summary  text not null,content integer not null default -1,imageUrl integer not null default -1,date  text,newsSource  text,image blob,newsSourceUrl  text);

INSERT INTO TOURNAMENT_DATES (matchDateNumber, dateTitle, date) VALUES (1, 'Fecha 1', '07/10/2011');
INSERT INTO TOURNAMENT_DATES (matchDateNumber, dateTitle, date) VALUES (2, 'Fecha 2', '11/10/2011');
INSERT INTO TOURNAMENT_DATES (matchDateNumber, dateTitle, date) VALUES (3, 'Fecha 3', '11/11/2011');
INSERT INTO TOURNAMENT_DATES (matchDateNumber, dateTitle, date) VALUES (4, 'Fecha 4', '15/11/2011');

-- Fecha 1 (Colombia rests)
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (1, 101, 'Argentina', 'Chile', 4, 1, 'Estadio Monumental', 'Adrián Peluffo', '07/10/2011 21:10:00', 'Buenos Aires', 'Argentina');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (1, 102, 'Uruguay', 'Bolivia', 4, 2, 'Estadio Centenario', 'Germán Cabello', '07/10/2011 20:00:00', 'Montevideo', 'Uruguay');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (1, 103, 'Ecuador', 'Venezuela', 2, 0, 'Estadio Olímpico Atahualpa', 'Rodrigo Sanhueza', '07/10/2011 18:00:00', 'Quito', 'Ecuador');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (1, 104, 'Perú', 'Paraguay', 2, 0, 'Estadio Nacional', 'Julio Quintana', '07/10/2011 22:30:00', 'Lima', 'Perú');

-- Fecha 2 (Ecuador rests)
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (2, 201, 'Venezuela', 'Argentina', 1, 0, 'Estadio José Antonio Anzoátegui', 'Leandro Bascuñán', '11/10/2011 19:30:00', 'Puerto La Cruz', 'Venezuela');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (2, 202, 'Bolivia', 'Colombia', 1, 2, 'Estadio Hernando Siles', 'Mauro Eguiluz', '11/10/2011 17:00:00', 'La Paz', 'Bolivia');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (2, 203, 'Paraguay', 'Uruguay', 1, 1, 'Estadio Defensores del Chaco', 'Ernesto Colmán', '11/10/2011 20:00:00', 'Asunción', 'Paraguay');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (2, 204, 'Chile', 'Perú', 4, 2, 'Estadio Monumental David Arellano', 'Adrián Peluffo', '11/10/2011 22:00:00', 'Santiago', 'Chile');

-- Fecha 3 (Perú rests)
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (3, 301, 'Argentina', 'Bolivia', 1, 1, 'Estadio Monumental', 'Rodrigo Sanhueza', '11/11/2011 21:15:00', 'Buenos Aires', 'Argentina');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (3, 302, 'Uruguay', 'Chile', 4, 0, 'Estadio Centenario', 'Julio Quintana', '11/11/2011 21:00:00', 'Montevideo', 'Uruguay');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (3, 303, 'Paraguay', 'Ecuador', 2, 1, 'Estadio Defensores del Chaco', 'Germán Cabello', '11/11/2011 19:00:00', 'Asunción', 'Paraguay');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (3, 304, 'Colombia', 'Venezuela', 1, 1, 'Estadio Metropolitano Roberto Meléndez', 'Leandro Bascuñán', '11/11/2011 20:00:00', 'Barranquilla', 'Colombia');

-- Fecha 4 (Paraguay rests), not played yet
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (4, 401, 'Colombia', 'Argentina', -1, -1, 'Estadio Metropolitano Roberto Meléndez', 'Ernesto Colmán', '15/11/2011 18:00:00', 'Barranquilla', 'Colombia');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (4, 402, 'Venezuela', 'Bolivia', -1, -1, 'Estadio José Antonio Anzoátegui', 'Mauro Eguiluz', '15/11/2011 19:00:00', 'Puerto La Cruz', 'Venezuela');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (4, 403, 'Chile', 'Ecuador', -1, -1, 'Estadio Nacional Julio Martínez Prádanos', 'Adrián Peluffo', '15/11/2011 22:00:00', 'Santiago', 'Chile');
INSERT INTO MATCHES (matchDateNumber, matchId, country1Name, country2Name, country1Score, country2Score, matchStadium, matchReferee, matchDate, matchCity, matchCountry)
	VALUES (4, 404, 'Perú', 'Uruguay', -1, -1, 'Estadio Nacional', 'Germán Cabello', '15/11/2011 22:30:00', 'Lima', 'Perú');

-- Top scorers after Fecha 3, in position order
INSERT INTO TOP_SCORERS (position, playerName, teamName, goalsScored) VALUES (1, 'Luis Castro', 'Uruguay', 4);
INSERT INTO TOP_SCORERS (position, playerName, teamName, goalsScored) VALUES (2, 'Lucas Ferreyra', 'Argentina', 3);
INSERT INTO TOP_SCORERS (position, playerName, teamName, goalsScored) VALUES (3, 'Alexis Fuentes', 'Chile', 3);
INSERT INTO TOP_SCORERS (position, playerName, teamName, goalsScored) VALUES (4, 'Paolo Guevara', 'Perú', 3);
INSERT INTO TOP_SCORERS (position, playerName, teamName, goalsScored) VALUES (5, 'Felipe Quiñónez', 'Ecuador', 2);

COMMIT;

PRAGMA user_version = 1;
