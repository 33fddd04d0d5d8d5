-- Sample key "main": animals of a garden pond. Built into assets/main/databases/main.db by build.sh.
-- user_version is the key's database_version in assets/keys.xml; a device copy older than it is
-- replaced from the assets. Booleans are 0/1; group_id and parent_id are -1 at the top level.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE feature (_id INTEGER PRIMARY KEY, name TEXT, units TEXT, include_in_best INTEGER,
  match_type INTEGER, has_fact_sheet INTEGER, has_images INTEGER, has_thumbnail INTEGER,
  thumbnail_path TEXT, fact_sheet_path TEXT, comments TEXT, list_name TEXT,
  feature_type INTEGER, group_id INTEGER);
CREATE TABLE entity (_id INTEGER PRIMARY KEY, name TEXT, entity_type INTEGER, parent_id INTEGER,
  other_name TEXT, has_fact_sheet INTEGER, has_images INTEGER, has_thumbnail INTEGER,
  thumbnail_path TEXT, fact_sheet_path TEXT, comments TEXT);
CREATE TABLE state (_id INTEGER PRIMARY KEY, name TEXT, feature_id INTEGER, has_fact_sheet INTEGER,
  has_images INTEGER, has_thumbnail INTEGER, thumbnail_path TEXT, fact_sheet_path TEXT);
CREATE TABLE entity_image (_id INTEGER PRIMARY KEY, caption TEXT, filename TEXT, position INTEGER,
  file_size INTEGER, entity_id INTEGER REFERENCES entity(_id));
CREATE TABLE feature_image (_id INTEGER PRIMARY KEY, caption TEXT, filename TEXT, position INTEGER,
  file_size INTEGER, feature_id INTEGER REFERENCES feature(_id));
CREATE TABLE state_image (_id INTEGER PRIMARY KEY, caption TEXT, filename TEXT, position INTEGER,
  file_size INTEGER, state_id INTEGER REFERENCES state(_id));
CREATE TABLE normal_score (_id INTEGER PRIMARY KEY, value INTEGER, entity_id INTEGER,
  feature_id INTEGER, state_id INTEGER);
CREATE TABLE numeric_score (_id INTEGER PRIMARY KEY, value INTEGER, entity_id INTEGER,
  feature_id INTEGER, n_min REAL, n_max REAL, o_min REAL, o_max REAL);
CREATE TABLE dependency_score (_id INTEGER PRIMARY KEY, feature_id INTEGER, state_id INTEGER,
  value INTEGER);
CREATE TABLE scoping_score (_id INTEGER PRIMARY KEY, feature_id INTEGER, entity_id INTEGER,
  value INTEGER);
CREATE TABLE subset (_id INTEGER PRIMARY KEY, name TEXT, subset_type INTEGER);
CREATE TABLE subset_item (_id INTEGER PRIMARY KEY, subset_id INTEGER, item_id INTEGER);
CREATE TABLE search_index (_id INTEGER PRIMARY KEY, word TEXT, stem TEXT, matches TEXT);
CREATE INDEX normal_score_state ON normal_score (state_id);
CREATE INDEX normal_score_feature ON normal_score (feature_id);
CREATE INDEX search_index_word ON search_index (word);

-- feature_type: 1 multistate, 2 numeric, 3 grouping heading. match_type 1: all selected states.
INSERT INTO feature VALUES
  (1, 'Body', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, 3, -1),
  (2, 'Number of legs', NULL, 1, 0, 1, 1, 1, 'legs.png', 'legs.html', 'Count the jointed legs.', 'Legs', 1, 1),
  (3, 'Shell', NULL, 1, 0, 0, 0, 0, NULL, NULL, NULL, NULL, 1, -1),
  (4, 'Shell coil', NULL, 1, 1, 0, 0, 0, NULL, NULL, 'Only for animals with a shell.', NULL, 1, -1),
  (5, 'Body length', 'mm', 1, 0, 0, 0, 0, NULL, NULL, 'Without tails or antennae.', 'Length', 2, 1),
  (6, 'Tail filaments', NULL, 1, 0, 0, 0, 0, NULL, NULL, NULL, NULL, 1, -1);

-- entity_type 2: a group (parent) entity.
INSERT INTO entity VALUES
  (1, 'Pond snails', 2, -1, 'Gastropoda', 1, 0, 1, 'pond_snails.png', 'pond_snails.html', NULL),
  (2, 'Great pond snail', 0, 1, 'Lymnaea stagnalis', 1, 1, 1, 'great_pond_snail.png', 'great_pond_snail.html', 'Breathes air at the surface.'),
  (3, 'Ramshorn snail', 0, 1, 'Planorbis planorbis', 1, 1, 1, 'ramshorn_snail.png', 'ramshorn_snail.html', NULL),
  (4, 'Water boatman', 0, -1, 'Notonecta glauca', 1, 1, 1, 'water_boatman.png', 'water_boatman.html', 'Swims on its back.'),
  (5, 'Pond skater', 0, -1, 'Gerris lacustris', 1, 0, 1, 'pond_skater.png', 'pond_skater.html', NULL),
  (6, 'Mayfly nymph', 0, -1, 'Cloeon dipterum', 0, 0, 0, NULL, NULL, NULL),
  (7, 'Freshwater shrimp', 0, -1, 'Gammarus pulex', 1, 0, 1, 'freshwater_shrimp.png', 'freshwater_shrimp.html', NULL),
  (8, 'Leech', 0, -1, 'Erpobdella octoculata', 0, 0, 0, NULL, NULL, 'Moves by looping.');

INSERT INTO state VALUES
  (1, 'None', 2, 0, 1, 1, 'legs_none.png', NULL),
  (2, 'Six', 2, 0, 1, 1, 'legs_six_1.png', NULL),
  (3, 'More than six', 2, 0, 0, 0, NULL, NULL),
  (4, 'Present', 3, 1, 0, 0, NULL, 'shell_present.html'),
  (5, 'Absent', 3, 0, 0, 0, NULL, NULL),
  (6, 'Flat coil', 4, 0, 0, 0, NULL, NULL),
  (7, 'Tall spire', 4, 0, 0, 0, NULL, NULL),
  (8, 'Three', 6, 0, 0, 0, NULL, NULL),
  (9, 'None', 6, 0, 0, 0, NULL, NULL);

INSERT INTO entity_image VALUES
  (1, 'Shell from the side', 'great_pond_snail_1.png', 1, 0, 2),
  (2, NULL, 'great_pond_snail_2.png', 2, 264, 2),
  (3, 'Shell from above', 'ramshorn_snail.png', 1, 263, 3),
  (4, 'Swimming', 'water_boatman.png', 1, 0, 4);
INSERT INTO feature_image VALUES
  (1, 'Legs of a water boatman', 'legs.png', 1, 0, 2);
INSERT INTO state_image VALUES
  (1, NULL, 'legs_six_2.png', 2, 0, 2),
  (2, 'Six legs', 'legs_six_1.png', 1, 0, 2),
  (3, 'No legs', 'legs_none.png', 1, 0, 1),
  (4, 'Shell present', 'great_pond_snail_1.png', 1, 0, 4);

-- value: 1 common, 2 rare, 4 uncertain, 8 common by misinterpretation, 16 rare by
-- misinterpretation, 32 not applicable. The group "Pond snails" has its members' states.
INSERT INTO normal_score (value, entity_id, feature_id, state_id) VALUES
  (1, 1, 2, 1), (1, 1, 3, 4), (1, 1, 4, 6), (1, 1, 4, 7),
  (1, 2, 2, 1), (1, 2, 3, 4), (1, 2, 4, 7),
  (1, 3, 2, 1), (1, 3, 3, 4), (1, 3, 4, 6), (8, 3, 4, 7),
  (1, 4, 2, 2), (1, 4, 3, 5), (1, 4, 6, 9),
  (1, 5, 2, 2), (16, 5, 2, 3), (1, 5, 3, 5), (1, 5, 6, 9),
  (1, 6, 2, 2), (1, 6, 3, 5), (1, 6, 6, 8),
  (1, 7, 2, 3), (4, 7, 2, 2), (1, 7, 3, 5), (2, 7, 6, 9),
  (1, 8, 2, 1), (1, 8, 3, 5), (32, 8, 6, 9);

-- n_min..n_max: normal range; o_min..o_max: outside (extreme) range. 4: uncertain. The group
-- spans its members' ranges.
INSERT INTO numeric_score (value, entity_id, feature_id, n_min, n_max, o_min, o_max) VALUES
  (1, 1, 5, 10, 45, 8, 60),
  (1, 2, 5, 20, 45, 15, 60),
  (1, 3, 5, 10, 25, 8, 30),
  (1, 4, 5, 12, 16, 10, 18),
  (1, 5, 5, 8, 12, 7, 15),
  (1, 6, 5, 10, 20, 8, 25),
  (1, 7, 5, 10, 20, 5, 22),
  (4, 8, 5, 20, 60, 10, 80);

-- Shell coil only applies when a shell is present: 2 positive, 1 negative.
INSERT INTO dependency_score (feature_id, state_id, value) VALUES (4, 4, 2), (4, 5, 1);

-- Tail filaments do not apply to snails and leeches (1: not scoped).
INSERT INTO scoping_score (feature_id, entity_id, value) VALUES (6, 2, 1), (6, 3, 1), (6, 8, 1);

-- subset_type: 1 features, 2 entities.
INSERT INTO subset VALUES (1, 'Body features', 1), (2, 'Shell features', 1), (3, 'Snails', 2), (4, 'Insects', 2);
INSERT INTO subset_item (subset_id, item_id) VALUES
  (1, 1), (1, 2), (1, 5), (2, 3), (2, 4),
  (3, 1), (3, 2), (3, 3), (4, 4), (4, 5), (4, 6);

-- matches: "entityId count" pairs.
INSERT INTO search_index (word, stem, matches) VALUES
  ('snail', 'snail', '1 2 2 3 3 3'),
  ('snails', 'snail', '1 1'),
  ('pond', 'pond', '1 1 2 2 5 2'),
  ('shell', 'shell', '2 2 3 2'),
  ('swims', 'swim', '4 1'),
  ('legs', 'leg', '4 1 5 1 6 1 7 1'),
  ('nymph', 'nymph', '6 2'),
  ('shrimp', 'shrimp', '7 2'),
  ('leech', 'leech', '8 2');
