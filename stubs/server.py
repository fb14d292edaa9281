#!/usr/bin/env python3
"""Stand-in for the community app's back end (the real one cannot be had here).

Python 3 standard library only. POST /api/NAME.php takes JSON and answers JSON with "result"
"1" or "0" and "message", from the data in SQLite and the request. It cannot send SMS or push
notifications: each OTP and each push it would send is printed on stdout, one line each:
    OTP <user> <code>
    PUSH <json>
Usage: python3 stubs/server.py [--port 8080] [--db FILE]   (--port 0 picks a free port; the
first line printed is "PORT <n>"; the default database lives in memory).
"""
import argparse
import base64
import datetime
import html
import json
import mimetypes
import random
import sqlite3
import sys
import threading
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

ENDPOINTS = {}
GETS = {}  # GET path prefix -> fn(db, path, query) returning (body, content type), or None to pass
SCHEMAS = []
SEEDS = []
LOCK = threading.Lock()
# ForgotPasswordFragment sends this opaque value as old_password; the server accepts it only for a
# user whose OTP was verified just before.
RESET_TOKEN = 'Njz1ZRJgLHWdH0O9OU47BYJ8WQY3AVhhULOgBeF7F9S2FEQh'


def api(name):
    def register(fn):
        ENDPOINTS[name] = fn
        return fn
    return register


def ok(message='Success', **extra):
    return dict(result='1', message=message, **extra)


def fail(message):
    return {'result': '0', 'message': message}


def today(days=0):
    return (datetime.date.today() + datetime.timedelta(days=days)).isoformat()


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def rows(db, sql, *args):
    return [dict(r) for r in db.execute(sql, args)]


def user_row(db, user_id):
    return db.execute('SELECT * FROM users WHERE user_id = ?', (str(user_id),)).fetchone()


def send_push(data):
    print('PUSH ' + json.dumps(data), flush=True)


# --- login screen: users, lists, OTP, registration, passwords -------------------------------

SCHEMAS.append('''
CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE, password TEXT,
  first_name TEXT, last_name TEXT DEFAULT '', father_name TEXT, mother_name TEXT DEFAULT '', dob TEXT,
  gender TEXT, sect INTEGER, sub_sect INTEGER, address TEXT DEFAULT '', state INTEGER, district INTEGER,
  city TEXT DEFAULT '', house_type TEXT, mobile TEXT UNIQUE, aadhar TEXT DEFAULT '', occupation TEXT,
  email TEXT DEFAULT '', blood_grp TEXT, police_station TEXT DEFAULT '', marital_status TEXT DEFAULT '',
  qualification TEXT DEFAULT '', profile_img TEXT DEFAULT '', documents TEXT DEFAULT '',
  status INTEGER DEFAULT 0, ref TEXT DEFAULT '', gcm TEXT DEFAULT '');
CREATE TABLE otps (user TEXT PRIMARY KEY, code TEXT, verified INTEGER DEFAULT 0);
CREATE TABLE sects (id INTEGER PRIMARY KEY, name TEXT, parent INTEGER);
CREATE TABLE states (id INTEGER PRIMARY KEY, name TEXT, parent INTEGER);
CREATE TABLE occupations (id INTEGER PRIMARY KEY, name TEXT);
''')


def seed_login(db):
    sects = {'Qureshi': ['Siddiqui', 'Farooqui'], 'Ansari': ['Momin', 'Julaha'], 'Saifi': ['Lohar']}
    states = {'Uttar Pradesh': ['Lucknow', 'Meerut', 'Saharanpur'], 'Rajasthan': ['Jaipur', 'Ajmer'],
              'Delhi': ['New Delhi']}
    for table, tree in (('sects', sects), ('states', states)):
        for name, children in tree.items():
            parent = db.execute(f'INSERT INTO {table} (name, parent) VALUES (?, 0)', (name,)).lastrowid
            for child in children:
                db.execute(f'INSERT INTO {table} (name, parent) VALUES (?, ?)', (child, parent))
    for name in ('Business', 'Service', 'Farming', 'Student', 'Other'):
        db.execute('INSERT INTO occupations (name) VALUES (?)', (name,))
    members = [('CA1001', 'secret1', 'Imran', 'Khan', 'Salim Khan', 'M', '9000000001', 'B +ve', 'Business', 1,
                'Aadhar Card,PAN Card'),
               ('CA1002', 'secret2', 'Sana', 'Ansari', 'Rafiq Ansari', 'F', '9000000002', 'O +ve', 'Service', 0, '')]
    for uid, pw, first, last, father, gender, mobile, blood, occ, status, docs in members:
        db.execute('INSERT INTO users (user_id, password, first_name, last_name, father_name, dob, gender, sect,'
                   ' sub_sect, state, district, city, house_type, mobile, occupation, blood_grp, status, documents)'
                   ' VALUES (?, ?, ?, ?, ?, ?, ?, 1, 2, 1, 2, ?, ?, ?, ?, ?, ?, ?)',
                   (uid, pw, first, last, father, '1985-06-15', gender, 'Lucknow', 'Owned', mobile, occ, blood,
                    status, docs))


SEEDS.append(seed_login)


def user_json(row):
    data = dict(row)
    for key in ('password', 'ref', 'gcm'):
        data.pop(key)
    return data


@api('login')
def login(db, body):
    row = user_row(db, body.get('user_id', ''))
    if row is None or row['password'] != body.get('password'):
        return fail('Invalid user id or password!')
    return ok('Login successful', data=[user_json(row)])


@api('registration_details')
def registration_details(db, body):
    return ok(sect=rows(db, 'SELECT id, name FROM sects WHERE parent = 0 ORDER BY id'),
              state=rows(db, 'SELECT id, name FROM states WHERE parent = 0 ORDER BY id'),
              occupation=rows(db, 'SELECT id, name FROM occupations ORDER BY id'))


def children(db, table, body, what):
    data = rows(db, f'SELECT id, name FROM {table} WHERE parent = ? ORDER BY id', body.get('id'))
    return ok(data=data) if data else fail(f'No {what} found!')


@api('subsects')
def subsects(db, body):
    return children(db, 'sects', body, 'sub-sects')


@api('districts')
def districts(db, body):
    return children(db, 'states', body, 'districts')


def send_otp(db, user):
    code = '%04d' % random.randint(0, 9999)
    db.execute('INSERT OR REPLACE INTO otps (user, code, verified) VALUES (?, ?, 0)', (user, code))
    print(f'OTP {user} {code}', flush=True)
    return ok('OTP sent')


@api('otp')
def otp(db, body):
    user, mobile = str(body.get('user', '')).strip(), str(body.get('mobile', '')).strip()
    if db.execute('SELECT 1 FROM users WHERE mobile = ?', (user,)).fetchone():
        return fail('Mobile No. already registered!')
    if not db.execute('SELECT 1 FROM users WHERE mobile = ?', (mobile,)).fetchone():
        return fail('No member registered with this mobile no.!')
    return send_otp(db, user)


@api('forgot_pass_otp')
def forgot_pass_otp(db, body):
    user = str(body.get('user', '')).strip()
    if user_row(db, user) is None:
        return fail('User Id not found!')
    return send_otp(db, user)


@api('verify_otp')
def verify_otp(db, body):
    user = str(body.get('user', '')).strip()
    row = db.execute('SELECT code FROM otps WHERE user = ?', (user,)).fetchone()
    if row is None or row['code'] != str(body.get('otp', '')).strip():
        return fail('Invalid OTP!')
    db.execute('UPDATE otps SET verified = 1 WHERE user = ?', (user,))
    return ok('OTP verified')


@api('register')
def register(db, body):
    required = ('first_name', 'father_name', 'gender', 'dob', 'sect', 'sub_sect', 'state', 'district',
                'house_type', 'mobile', 'occupation', 'blood_grp', 'password')
    if any(str(body.get(k, '')) == '' for k in required):
        return fail('All fields are required!')
    if db.execute('SELECT 1 FROM users WHERE mobile = ?', (body['mobile'],)).fetchone():
        return fail('Mobile No. already registered!')
    cur = db.execute('INSERT INTO users (first_name, father_name, gender, dob, sect, sub_sect, state, district,'
                     ' house_type, mobile, occupation, blood_grp, password, ref) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
                     tuple(body[k] for k in required) + (body.get('ref', ''),))
    user_id = 'CA%d' % (1000 + cur.lastrowid)
    db.execute('UPDATE users SET user_id = ? WHERE id = ?', (user_id, cur.lastrowid))
    return ok(f'Registered successfully! Your User Id is {user_id}', user_id=user_id)


@api('change_password')
def change_password(db, body):
    row = user_row(db, body.get('user_id', ''))
    if row is None:
        return fail('User not found!')
    old = body.get('old_password', '')
    reset = old == RESET_TOKEN and db.execute('SELECT 1 FROM otps WHERE user = ? AND verified = 1',
                                              (row['user_id'],)).fetchone()
    if not reset and old != row['password']:
        return fail('Old password is wrong!')
    if not body.get('password'):
        return fail('Enter New Password!')
    db.execute('UPDATE users SET password = ? WHERE id = ?', (body['password'], row['id']))
    db.execute('DELETE FROM otps WHERE user = ?', (row['user_id'],))
    return ok('Password changed successfully')


# --- main screen: profile, emergency, push id, family tree ----------------------------------
SCHEMAS.append('''
CREATE TABLE uploads (path TEXT PRIMARY KEY, data BLOB);
CREATE TABLE emergencies (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, time TEXT);
CREATE TABLE family_requests (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, request_id INTEGER,
  relation TEXT, status INTEGER DEFAULT -1);
''')
# family_requests: user_id asks request_id to be their `relation`; status -1 waits, 1 accepted, 0 rejected.
DOCUMENTS = {'aadhar_card': 'Aadhar Card', 'pan_card': 'PAN Card', 'passport': 'Passport',
             'voter_card': 'Voter Id Card', 'raashan_card': 'Raashan Card', 'bank_account': 'Bank Account',
             'caste_certificate': 'Caste Certificate'}
PROFILE = ('first_name', 'last_name', 'father_name', 'mother_name', 'gender', 'dob', 'sect', 'sub_sect', 'address',
           'state', 'district', 'city', 'house_type', 'mobile', 'aadhar', 'qualification', 'occupation',
           'marital_status', 'email', 'blood_grp', 'police_station')
MEMBER = ('u.id, u.user_id, u.first_name, u.last_name, u.father_name, u.address, u.city, u.mobile, u.email,'
          ' u.profile_img')


def seed_main(db):
    # a second approved (status 1) member, so that family tree requests have someone to go to
    db.execute('INSERT INTO users (user_id, password, first_name, last_name, father_name, dob, gender, sect,'
               ' sub_sect, state, district, city, house_type, mobile, occupation, blood_grp, status) VALUES'
               " ('CA1050', 'secret50', 'Zoya', 'Khan', 'Arif Khan', '1988-03-09', 'F', 4, 5, 5, 6, 'Jaipur',"
               " 'Rental', '9000000050', 'Other', 'A -ve', 1)")


SEEDS.append(seed_main)


def store_upload(db, path, data):
    db.execute('INSERT OR REPLACE INTO uploads (path, data) VALUES (?, ?)', (path, data))


def serve_upload(db, path, query):
    row = db.execute('SELECT data FROM uploads WHERE path = ?', (path.lstrip('/'),)).fetchone()
    return row and (row['data'], mimetypes.guess_type(path)[0] or 'application/octet-stream')


GETS['/uploads/'] = serve_upload


@api('update_profile')
def update_profile(db, body):
    row = user_row(db, body.get('user_id', ''))
    if row is None:
        return fail('User not found!')
    required = ('first_name', 'father_name', 'gender', 'dob', 'sect', 'sub_sect', 'state', 'district', 'house_type',
                'mobile', 'occupation', 'blood_grp')
    if any(str(body.get(k, '')) == '' for k in required):
        return fail('All fields are required!')
    if db.execute('SELECT 1 FROM users WHERE mobile = ? AND id != ?', (body['mobile'], row['id'])).fetchone():
        return fail('Mobile No. already registered!')
    values = {k: body.get(k, '') for k in PROFILE}
    values['documents'] = ','.join(name for key, name in DOCUMENTS.items() if str(body.get(key, '')) == '1')
    if body.get('profile_img'):
        try:
            photo = base64.b64decode(body['profile_img'])
        except ValueError:
            return fail('Invalid profile image!')
        values['profile_img'] = '%s_%d.jpg' % (row['user_id'], datetime.datetime.now().timestamp() * 1000)
        store_upload(db, 'uploads/user/' + values['profile_img'], photo)
    db.execute('UPDATE users SET %s WHERE id = ?' % ', '.join(k + ' = ?' for k in values),
               tuple(values.values()) + (row['id'],))
    return ok('Profile updated successfully')


@api('gcm')
def gcm(db, body):
    row = user_row(db, body.get('user_id', ''))
    if row is None or not body.get('gcm'):
        return fail('User not found!' if row is None else 'Push id missing!')
    db.execute('UPDATE users SET gcm = ? WHERE id = ?', (body['gcm'], row['id']))
    return ok('Push id saved')


@api('emergency')
def emergency(db, body):
    row = user_row(db, body.get('user_id', ''))
    if row is None:
        return fail('User not found!')
    if db.execute('SELECT 1 FROM emergencies WHERE user_id = ? AND date = ?', (row['id'], today())).fetchone():
        return fail('Request already sent for today!!')
    db.execute('INSERT INTO emergencies (user_id, date, time) VALUES (?, ?, ?)', (row['id'], today(), now()))
    name = ('%s %s' % (row['first_name'], row['last_name'])).strip()
    data = {'type': 'emergency', 'name': name, 'mobile': row['mobile'], 'date': now(),
            'message': '%s (%s, %s) needs help urgently!' % (name, row['user_id'], row['city'])}
    others = rows(db, 'SELECT user_id, gcm FROM users WHERE id != ? ORDER BY id', row['id'])
    for member in others:
        send_push({'to': member['user_id'], 'gcm': member['gcm'], 'data': data})
    return ok('Emergency message sent to %d members' % len(others))


@api('user_search')
def user_search(db, body):
    text = str(body.get('data', '')).strip()
    if len(text) < 3:
        return fail('Please enter minimum 3 characters!')
    like = '%' + text + '%'
    data = rows(db, 'SELECT ' + MEMBER + " FROM users u WHERE u.user_id IS NOT NULL AND u.id != ? AND"
                " (u.first_name || ' ' || u.last_name LIKE ? OR u.user_id LIKE ? OR u.mobile LIKE ? OR u.email LIKE ?)"
                ' ORDER BY u.first_name, u.last_name', body.get('user_id', 0), like, like, like, like)
    return ok(data=data) if data else fail('No member found!')


@api('family_request')
def family_request(db, body):
    sender, other = body.get('user_id'), body.get('request_id')
    relation = str(body.get('relation', '')).lower()
    if relation not in ('father', 'mother', 'husband', 'wife'):
        return fail('Select a relation!')
    found = db.execute('SELECT COUNT(*) FROM users WHERE id IN (?, ?)', (sender, other)).fetchone()[0]
    if sender == other or found < 2:
        return fail('Member not found!')
    if db.execute('SELECT 1 FROM family_requests WHERE status != 0 AND ((user_id = ? AND request_id = ?)'
                  ' OR (user_id = ? AND request_id = ?))', (sender, other, other, sender)).fetchone():
        return fail('Request already sent!')
    db.execute('INSERT INTO family_requests (user_id, request_id, relation) VALUES (?, ?, ?)',
               (sender, other, relation))
    return ok('Request sent successfully')


@api('fetch_family_requests')
def fetch_family_requests(db, body):
    data = rows(db, 'SELECT ' + MEMBER + ', r.id AS request_id, r.relation FROM family_requests r'
                ' JOIN users u ON u.id = r.user_id WHERE r.request_id = ? AND r.status = -1 ORDER BY r.id',
                body.get('user_id'))
    return ok('Success' if data else 'No requests for you', data=data)


@api('family_request_action')
def family_request_action(db, body):
    status = body.get('status')
    if status not in (0, 1):
        return fail('Invalid action!')
    if not db.execute('UPDATE family_requests SET status = ? WHERE id = ? AND status = -1',
                      (status, body.get('request_id'))).rowcount:
        return fail('Request not found!')
    return ok('Request accepted' if status == 1 else 'Request rejected')


def family_tree(db, path, query):
    if path != '/family_tree.php':
        return None
    user = db.execute('SELECT * FROM users WHERE id = ?', (query.get('user_id', [''])[0],)).fetchone()
    if user is None:
        return None
    # a relation asked by user_id names what request_id is to them; seen from request_id it turns round
    relations = [(r['relation'], r) for r in db.execute(
        'SELECT r.relation, u.* FROM family_requests r JOIN users u ON u.id = r.request_id'
        ' WHERE r.user_id = ? AND r.status = 1 ORDER BY r.id', (user['id'],))]
    for r in db.execute('SELECT r.relation, u.* FROM family_requests r JOIN users u ON u.id = r.user_id'
                        ' WHERE r.request_id = ? AND r.status = 1 ORDER BY r.id', (user['id'],)):
        child = 'son' if r['gender'] == 'M' else 'daughter'
        relations.append(({'father': child, 'mother': child, 'husband': 'wife', 'wife': 'husband'}[r['relation']], r))

    def name(u):
        return html.escape('%s %s (%s)' % (u['first_name'], u['last_name'], u['user_id']))
    items = ''.join('<li>%s: %s</li>' % (rel.capitalize(), name(u)) for rel, u in relations)
    items = '<ul>%s</ul>' % items if items else '<p>No relations yet.</p>'
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>Family Tree</title></head><body>'
            '<h2>%s</h2>%s</body></html>' % (name(user), items))
    return page.encode(), 'text/html; charset=utf-8'


GETS['/family_tree.php'] = family_tree


# --- content screens: news, blog, classifieds, documents ------------------------------------
SCHEMAS.append('''
CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, date TEXT);
CREATE TABLE bnews (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, img_path TEXT DEFAULT '', date TEXT);
CREATE TABLE blogs (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, img_path TEXT DEFAULT '', date TEXT);
CREATE TABLE documents (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, description TEXT);
CREATE TABLE links (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, description TEXT);
''')


def content_hours_ago(hours):
    return (datetime.datetime.now() - datetime.timedelta(hours=hours)).strftime('%Y-%m-%d %H:%M:%S')


def seed_news_blog_documents(db):
    # 1 hour ago shows "Today", 30 hours ago "Yesterday", older ones their date and time.
    for title, content, hours in (('Eid Milan', 'Eid Milan gathering at the community hall after Asr.', 1),
                                  ('Blood Donation Camp', 'Blood donation camp on Sunday from 9 AM.', 30),
                                  ('Annual Meeting', 'The annual general meeting is postponed by a week.', 120)):
        db.execute('INSERT INTO news (title, content, date) VALUES (?, ?, ?)', (title, content, content_hours_ago(hours)))
    for content, hours in (('Shop for rent near the main market. Call 9000000001.', 2),
                           ('Tailoring classes for women, admissions open.', 28),
                           ('Second-hand scooter for sale, good condition.', 200)):
        db.execute('INSERT INTO bnews (content, date) VALUES (?, ?)', (content, content_hours_ago(hours)))
    for title, content, hours in (('Walima Invitation', 'You are invited to the walima of our son on Friday evening.', 3),
                                  ('Aqeeqah Dawat', 'Aqeeqah dawat at our home after Maghrib on Saturday.', 26),
                                  ('Iftar Party', 'Community iftar at the madrasa ground.', 100)):
        db.execute('INSERT INTO blogs (title, content, date) VALUES (?, ?, ?)', (title, content, content_hours_ago(hours)))
    for name, path, description in (('Membership Form', 'membership_form.pdf', 'Form to apply for membership'),
                                    ('Nikah Registration Form', 'nikah_registration.pdf', 'Form to register a nikah'),
                                    ('Scholarship Form', 'scholarship.docx', 'Application for the community scholarship')):
        db.execute('INSERT INTO documents (name, path, description) VALUES (?, ?, ?)', (name, path, description))
    for title, link, description in (('Minority Scholarships', 'https://www.scholarships.example/minority',
                                      'Scholarships for minority students'),
                                     ('Housing Scheme', 'https://www.housing.example/apply', 'Apply for a house under the scheme')):
        db.execute('INSERT INTO links (title, link, description) VALUES (?, ?, ?)', (title, link, description))
    db.execute("UPDATE users SET email = ? WHERE user_id = ? AND email = ''", ('sana.ansari@mail.example', 'CA1002'))


SEEDS.append(seed_news_blog_documents)


def content_list(data, what):
    return ok(data=data) if data else fail(f'No {what} found!')


@api('news')
def news(db, body):
    return content_list(rows(db, 'SELECT title, content, date FROM news ORDER BY date DESC'), 'news')


@api('bnews')
def bnews(db, body):
    return content_list(rows(db, 'SELECT content, img_path, date FROM bnews ORDER BY date DESC'), 'advertisements')


@api('blog')
def blog(db, body):
    return content_list(rows(db, 'SELECT title, content, img_path, date FROM blogs ORDER BY date DESC'), 'blogs')


@api('documents')
def documents(db, body):
    if body.get('type') == 'documents':
        return content_list(rows(db, 'SELECT name, path, description FROM documents ORDER BY name'), 'forms')
    if body.get('type') == 'schemes':
        return content_list(rows(db, 'SELECT title, link, description FROM links ORDER BY title'), 'links')
    return fail('Unknown type!')


# --- events and namaaz timings --------------------------------------------------------------
SCHEMAS.append('''
CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, title TEXT, description TEXT, date TEXT);
CREATE TABLE namaaz (month INTEGER PRIMARY KEY, fajr TEXT, shurooq TEXT, dhuhr TEXT, asr TEXT, maghrib TEXT, isha TEXT);
''')


def seed_events_namaaz(db):
    events = [(1, 'Community Meeting', 'Monthly meeting at the community hall, 7 PM', 0),
              (2, 'Blood Donation Camp', 'District hospital, 10 AM to 4 PM', 0),
              (2, 'Eid Milan', 'Get-together after Eid at the madrasa ground', -1),
              (1, 'Quran Class', 'Weekly class for children at the masjid', 2)]
    for user_id, title, description, days in events:
        db.execute('INSERT INTO events (user_id, title, description, date) VALUES (?, ?, ?, ?)',
                   (user_id, title, description, today(days)))
    # month: fajr, shurooq, dhuhr, asr, maghrib, isha (local times, one row a month)
    times = [('05:45 AM', '07:05 AM', '12:25 PM', '03:20 PM', '05:40 PM', '07:00 PM'),
             ('05:35 AM', '06:55 AM', '12:30 PM', '03:40 PM', '06:05 PM', '07:20 PM'),
             ('05:10 AM', '06:30 AM', '12:25 PM', '03:55 PM', '06:20 PM', '07:35 PM'),
             ('04:35 AM', '05:55 AM', '12:15 PM', '04:00 PM', '06:35 PM', '07:55 PM'),
             ('04:05 AM', '05:30 AM', '12:10 PM', '04:05 PM', '06:50 PM', '08:15 PM'),
             ('03:55 AM', '05:20 AM', '12:15 PM', '04:10 PM', '07:05 PM', '08:30 PM'),
             ('04:05 AM', '05:30 AM', '12:20 PM', '04:15 PM', '07:05 PM', '08:30 PM'),
             ('04:25 AM', '05:45 AM', '12:20 PM', '04:05 PM', '06:50 PM', '08:10 PM'),
             ('04:40 AM', '05:55 AM', '12:10 PM', '03:50 PM', '06:20 PM', '07:35 PM'),
             ('04:55 AM', '06:10 AM', '12:00 PM', '03:25 PM', '05:50 PM', '07:05 PM'),
             ('05:15 AM', '06:30 AM', '12:00 PM', '03:05 PM', '05:25 PM', '06:45 PM'),
             ('05:35 AM', '06:55 AM', '12:10 PM', '03:05 PM', '05:25 PM', '06:45 PM')]
    for month, row in enumerate(times, 1):
        db.execute('INSERT INTO namaaz (month, fajr, shurooq, dhuhr, asr, maghrib, isha) VALUES (?, ?, ?, ?, ?, ?, ?)',
                   (month,) + row)


SEEDS.append(seed_events_namaaz)


@api('events')
def events(db, body):
    data = {}
    for row in rows(db, 'SELECT id, user_id, title, description, date FROM events ORDER BY date, id'):
        data.setdefault(row.pop('date'), []).append(row)
    return ok(data=data)


@api('delete_event')
def delete_event(db, body):
    if db.execute('DELETE FROM events WHERE id = ?', (body.get('id'),)).rowcount == 0:
        return fail('Event not found!')
    return ok('Event deleted')


@api('namaaz')
def namaaz(db, body):
    try:
        date = datetime.date.fromisoformat(str(body.get('date', '')))
    except ValueError:
        return fail('Invalid date!')
    data = rows(db, 'SELECT fajr, shurooq, dhuhr, asr, maghrib, isha FROM namaaz WHERE month = ?', date.month)[0]
    return ok(data=dict(data, date=date.strftime('%d %B %Y')))


# --- requests and explorer: payments, sulah, imdad, caste certificate, explore --------------
SCHEMAS.append('''
CREATE TABLE upi (id INTEGER PRIMARY KEY, upi_id TEXT, upi_name TEXT);
CREATE TABLE payment_orders (order_id TEXT PRIMARY KEY, ref_id TEXT, user INTEGER, amount INTEGER,
  status TEXT DEFAULT 'created', date TEXT);
CREATE TABLE payments (id INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, category TEXT, amount INTEGER,
  ref_id TEXT, order_id TEXT, status TEXT, date TEXT);
CREATE TABLE sulah (id INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, name TEXT, mobile TEXT, reason TEXT,
  witness_name TEXT, witness_mob TEXT, year TEXT, month TEXT, day TEXT, police TEXT, court TEXT,
  prev_days TEXT, status INTEGER DEFAULT 0, date TEXT);
CREATE TABLE imdad (id INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, requested_for TEXT, amount INTEGER,
  date TEXT, status INTEGER DEFAULT 0);
CREATE TABLE caste_certificates (id INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, status INTEGER DEFAULT 0,
  date TEXT);
''')


def seed_requests(db):
    db.execute('INSERT INTO upi (upi_id, upi_name) VALUES (?, ?)', ('communityfund@upi', 'Community Welfare Fund'))


SEEDS.append(seed_requests)


def member(db, body):
    return db.execute('SELECT * FROM users WHERE id = ?', (body.get('id'),)).fetchone()


def amount_of(value):
    text = str(value).strip()
    return int(text) if text.isdigit() and int(text) > 0 else None


@api('upi')
def upi(db, body):
    if user_row(db, body.get('user_id', '')) is None:
        return fail('User not found!')
    row = db.execute('SELECT upi_id, upi_name FROM upi ORDER BY id LIMIT 1').fetchone()
    return ok(upi_id=row['upi_id'], upi_name=row['upi_name'])


@api('razorpay_order')
def razorpay_order(db, body):
    row, amount = user_row(db, body.get('user_id', '')), amount_of(body.get('amount', ''))
    if row is None or amount is None:
        return fail('Invalid order!')
    order_id = 'order_%014x' % random.getrandbits(56)
    ref_id = 'REF%06d' % (db.execute('SELECT COUNT(*) FROM payment_orders').fetchone()[0] + 1)
    db.execute('INSERT INTO payment_orders (order_id, ref_id, user, amount, date) VALUES (?, ?, ?, ?, ?)',
               (order_id, ref_id, row['id'], amount, now()))
    return ok(order_id=order_id, ref_id=ref_id)


@api('payment')
def payment(db, body):
    row, amount = member(db, body), amount_of(body.get('amount', ''))
    if row is None:
        return fail('User not found!')
    if amount is None or not body.get('category'):
        return fail('Invalid payment details!')
    db.execute('INSERT INTO payments (user, category, amount, ref_id, order_id, status, date) VALUES (?,?,?,?,?,?,?)',
               (row['id'], body['category'], amount, body.get('ref_id', ''), body.get('order_id', ''),
                body.get('payment_status', ''), now()))
    return ok('Payment saved successfully')


@api('sulah')
def sulah(db, body):
    row = member(db, body)
    if row is None:
        return fail('User not found!')
    keys = ('sulah_name', 'sulah_mob', 'sulah_reason', 'witness_name', 'witness_mob', 'year', 'month', 'day',
            'police', 'court', 'prev_days')
    values = [str(body.get(k, '')).strip() for k in keys]
    if not all(values[:5]) or not any(values[5:8]):
        return fail('All fields are required!')
    db.execute('INSERT INTO sulah (user, name, mobile, reason, witness_name, witness_mob, year, month, day, police,'
               ' court, prev_days, date) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)', [row['id']] + values + [today()])
    return ok('Sulah request submitted successfully')


@api('imdad')
def imdad(db, body):
    row, amount = member(db, body), amount_of(body.get('amount', ''))
    if row is None:
        return fail('User not found!')
    if amount is None or not body.get('date'):
        return fail('Enter a valid amount and date!')
    requested_for = ''
    if body.get('other') is True:
        other = user_row(db, str(body.get('user_id', '')).strip())
        if other is None:
            return fail('No member found with this User Id!')
        requested_for = ' '.join(filter(None, (other['first_name'], other['last_name'], '(%s)' % other['user_id'])))
    db.execute('INSERT INTO imdad (user, requested_for, amount, date) VALUES (?, ?, ?, ?)',
               (row['id'], requested_for, amount, body['date']))
    return ok('Imdad request submitted successfully')


@api('caste_certificate')
def caste_certificate(db, body):
    row = member(db, body)
    if row is None:
        return fail('User not found!')
    db.execute('INSERT INTO caste_certificates (user, date) VALUES (?, ?)', (row['id'], today()))
    return ok('Caste Certificate request submitted successfully')


def request_list(db, body, sql):
    if member(db, body) is None:
        return fail('User not found!')
    return ok(data=rows(db, sql, body.get('id')))


@api('payment_list')
def payment_list(db, body):
    return request_list(db, body, 'SELECT category, amount, date FROM payments WHERE user = ? ORDER BY id DESC')


@api('sulah_list')
def sulah_list(db, body):
    return request_list(db, body, 'SELECT name, reason, status, date FROM sulah WHERE user = ? ORDER BY id DESC')


@api('imdad_list')
def imdad_list(db, body):
    return request_list(db, body, 'SELECT amount, requested_for, status, date FROM imdad WHERE user = ? ORDER BY id DESC')


@api('caste_certificate_list')
def caste_certificate_list(db, body):
    return request_list(db, body, 'SELECT status, date FROM caste_certificates WHERE user = ? ORDER BY id DESC')


@api('explore_users')
def explore_users(db, body):
    sql, args = 'SELECT first_name, last_name, user_id, profile_img, father_name, address, city, mobile, email' \
                ' FROM users WHERE id != ?', [body.get('user_id')]
    for key in ('state', 'district', 'sect', 'sub_sect'):
        if str(body.get(key, -1)) not in ('-1', ''):
            sql, args = sql + f' AND {key} = ?', args + [body[key]]
    for key, column in (('business_type', 'occupation'), ('blood_grp', 'blood_grp')):
        value = str(body.get(key) or '')
        if value and not value.startswith('Select'):
            sql, args = sql + f' AND {column} = ?', args + [value]
    data = rows(db, sql + ' ORDER BY first_name, last_name', *args)
    return ok(data=data) if data else fail('No members found!')


# --- serving ----------------------------------------------------------------------------------


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, payload, kind='application/json'):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path = urlparse(self.path).path
        name = path.rsplit('/', 1)[-1]
        if not (path.startswith('/api/') and name.endswith('.php')):
            return self.reply(404, fail('Not found'))
        name = name[:-4]
        name = name[:-4] if name.endswith('_api') else name
        if name not in ENDPOINTS:
            return self.reply(404, fail('Unknown endpoint ' + name))
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        except ValueError:
            return self.reply(400, fail('Bad JSON'))
        with LOCK:
            try:
                answer = ENDPOINTS[name](self.server.db, body)
                self.server.db.commit()
            except Exception as e:  # a bad request must not stop the server
                self.server.db.rollback()
                answer = fail('Server error: %s' % e)
        self.reply(200, answer)

    def do_GET(self):
        url = urlparse(self.path)
        for prefix, fn in GETS.items():
            if url.path.startswith(prefix):
                with LOCK:
                    found = fn(self.server.db, url.path, parse_qs(url.query))
                if found:
                    return self.reply(200, *found)
        self.reply(404, b'Not found', 'text/plain')


def open_db(path):
    db = sqlite3.connect(path, check_same_thread=False)
    db.row_factory = sqlite3.Row
    if not db.execute("SELECT 1 FROM sqlite_master WHERE name = 'users'").fetchone():
        for schema in SCHEMAS:
            db.executescript(schema)
        for seed in SEEDS:
            seed(db)
        db.commit()
    return db


def main():
    parser = argparse.ArgumentParser(description='Stand-in server for the community app')
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--db', default=':memory:')
    args = parser.parse_args()
    server = HTTPServer(('127.0.0.1', args.port), Handler)
    server.db = open_db(args.db)
    print('PORT %d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    sys.exit(main())
