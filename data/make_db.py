"""Builds src/main/assets/quran.db, the database that dbHelper copies on first start.

Source: the npm package quran-json 3.1.2 (dist/quran.json for the Uthmani text and the sura
names, dist/quran_en.json for the translation; no Persian translation is served).
Run: npm pack quran-json@3.1.2 && tar xzf quran-json-3.1.2.tgz && python3 data/make_db.py package/dist
"""
import json, math, os, sqlite3, sys

dist = sys.argv[1]
out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'quran.db')
quran = json.load(open(os.path.join(dist, 'quran.json'), encoding='utf-8'))
english = json.load(open(os.path.join(dist, 'quran_en.json'), encoding='utf-8'))
# The four words as PageActivity spells them; every sura's aye 1 begins with them.
BESM = '\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u0651\u064e\u0647\u0650 ' \
       '\u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650'
TRANSLATION_FOLDER = 'Tarjome'

if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript('''
CREATE TABLE soore (number INTEGER, nameFA TEXT, firstPage INTEGER, lastPage INTEGER, TedadAye INTEGER);
CREATE TABLE Quran (Soore INTEGER, AyeNumb INTEGER, text TEXT, Page INTEGER, audio TEXT, Juz INTEGER, Hizb INTEGER);
CREATE TABLE %s (verse INTEGER, chapter INTEGER, tr TEXT);
CREATE TABLE audio (id INTEGER, nameFA TEXT, img TEXT, url1 TEXT, url2 TEXT, url3 TEXT,
  quality1 INTEGER, quality2 INTEGER, quality3 INTEGER, size1 INTEGER, size2 INTEGER, size3 INTEGER,
  Aya_with_Besm INTEGER, type INTEGER, folder TEXT, ord INTEGER);
CREATE INDEX quran_page ON Quran (Page);
''' % TRANSLATION_FOLDER)

lesson = 1
for number in [1] + list(range(78, 115)):
    sura = quran[number - 1]
    verses = sura['verses']
    lessons = math.ceil(len(verses) / 10)
    db.execute('INSERT INTO soore VALUES (?,?,?,?,?)', (number, sura['name'], lesson, lesson + lessons - 1, len(verses)))
    for index, verse in enumerate(verses):
        text = verse['text']
        if verse['id'] == 1:
            text = BESM if number == 1 else BESM + ' ' + text
        audio = '%03d%03d' % (number, verse['id'])
        hizb = 1 if number == 1 else (59 if number < 87 else 60)
        db.execute('INSERT INTO Quran VALUES (?,?,?,?,?,?,?)',
                   (number, verse['id'], text, lesson + index // 10, audio, 1 if number == 1 else 30, hizb))
        db.execute('INSERT INTO %s VALUES (?,?,?)' % TRANSLATION_FOLDER,
                   (verse['id'], number, english[number - 1]['verses'][index]['translation']))
    lesson += lessons

reciters = [(1, 'قاری ۱', 'r1', 'Reciter1'), (36, 'قاری ۳۶', 'r36', 'Reciter36')] + \
           [(i, 'قاری %d' % i, 'r%d' % i, 'Reciter%d' % i) for i in range(101, 107)] + \
           [(188, 'صدای من', 'userphoto', 'UserAudio'), (202, 'ترجمه گویا', 'r202', TRANSLATION_FOLDER)]
for order, (rid, name, img, folder) in enumerate(reciters):
    url = 'http://audio.example/%s/' % folder
    db.execute('INSERT INTO audio VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
               (rid, name, img, url, url, url, 32, 64, 128, 15, 30, 60, 1 if rid in (188, 202) else 0,
                2 if rid == 202 else (1 if rid == 188 else 0), folder, order + 1))
db.commit()
db.execute('VACUUM')
db.close()
