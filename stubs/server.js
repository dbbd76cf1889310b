// Local stand-in for the app's REST backend, image host, ad server and chat server, none of
// which can be reached from here. Everything is answered from data.json plus what the request
// (and earlier requests from the same device) carried; state lives in memory only.
//
//   HTTP (REST + /img.php)  127.0.0.1:$PORT       (default 80,   app uses http://celebapp.example/)
//   socket.io 2 (chat)      127.0.0.1:$CHAT_PORT  (default 3001, app uses http://chat.example:3001)
//
// Start: node stubs/server.js   (prints "stubs listening ..." once both ports are open)
'use strict';
const http = require('http');
const zlib = require('zlib');
const path = require('path');
const fs = require('fs');

const HOST = process.env.HOST || '127.0.0.1';
const PORT = Number(process.env.PORT || 80);
const CHAT_PORT = Number(process.env.CHAT_PORT || 3001);
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const img = (id) => data.imageBase + encodeURIComponent(id);

// ---------- data derived once at start ----------
const news = data.news.map((n, i) => Object.assign({}, n, { image: img('n' + (i + 1)) }));
let filmNo = 0;
for (const c of data.filmography) for (const s of c.subcategories)
  for (const f of s.films) f.image = img('f' + (++filmNo));

// Gallery: pictures are generated from tab/album counts; pid is a running number.
let nextPid = 1001;
const aspectByPid = {};
function picture(title, label, type) {
  const pid = String(nextPid++);
  const aspect = data.aspects[Number(pid) % data.aspects.length];
  aspectByPid[pid] = aspect;
  return { aid: data.aid, name: data.artist, title, image: img(pid), pid, label, aspect, type: type || 'photo' };
}
const albums = {};   // album title -> its pictures
for (const a of data.albums) {
  albums[a.title] = [];
  for (let i = 1; i <= a.count; i++) albums[a.title].push(picture(a.title + ' #' + i, a.label));
}
const tabs = {};     // tab name -> items
for (const t of data.galleryTabs) {
  tabs[t.name] = t.albums
    ? data.albums.map((a) => Object.assign(picture(a.title, a.label, 'list'), { image: albums[a.title][0] ? albums[a.title][0].image : img('empty') }))
    : Array.from({ length: t.count }, (_, i) =>
        picture(t.name + ' ' + (i + 1), t.hotEvery && (i + 1) % t.hotEvery === 0 ? 'Hot' : t.label));
}

// ---------- in-memory state ----------
const devices = {};  // appid -> { regid, nonfill, adIndex, rated }
const device = (appid) => devices[appid || ''] || (devices[appid || ''] = { regid: null, nonfill: 0, adIndex: 0, rated: null });

// ---------- helpers ----------
class HttpError extends Error { constructor(status, msg) { super(msg); this.status = status; } }
const bad = (msg) => { throw new HttpError(400, msg); };

// page p (0 = first); next page is p+1 while items remain, else 0
function paged(items, page, size) {
  const p = Math.max(0, parseInt(page, 10) || 0);
  const list = items.slice(p * size, (p + 1) * size);
  return { list, page: (p + 1) * size < items.length ? p + 1 : 0 };
}
const category = (name) => data.filmography.find((c) => c.name === name) || bad('unknown category: ' + name);

// ---------- REST ----------
const routes = {
  '/app-celeb/index.php': {
    biography: () => ({ items: data.biography }),
    get_news: (b) => paged(news, b.page, data.newsPageSize),
    filmography_main: () => ({ tabs: data.filmography.map((c) => ({ name: c.name })) }),
    filmography_subcategory: (b) => ({ tabs: category(b.category).subcategories.map((s) => ({ name: s.name })) }),
    filmography_films: (b) => {
      const sub = category(b.category).subcategories.find((s) => s.name === b.subcategory)
        || bad('unknown subcategory: ' + b.subcategory);
      return { films: sub.films };
    },
    update_regid: (b) => {
      if (!b.regid || !b.appid) bad('regid and appid required');
      device(b.appid).regid = b.regid;
      return { status: true };
    },
  },
  '/tamil.actress.album/v2/index.php': {
    detail_photos_tabs: () => ({ tabs: data.galleryTabs.map((t) => ({ name: t.name })) }),
  },
  '/celebs/v2/index.php': {
    detail_page: (b) => {
      const items = b.type === 'gallery_view'
        ? albums[b.title] || bad('unknown album: ' + b.title)
        : tabs[b.type] || bad('unknown tab: ' + b.type);
      return paged(items, b.page, data.galleryPageSize);
    },
  },
  '/app-celeb/ads/index.php': {
    '': (b) => {
      const d = device(b.appid);
      let ad = null;
      // every noFillEvery-th "nonfill" request of a device gets no ad; "fill" always gets one
      if (b.type === 'fill' || ++d.nonfill % data.noFillEvery !== 0) {
        const a = data.ads[d.adIndex++ % data.ads.length];
        ad = { image: img(a.image), link: a.link, type: a.type };
      }
      const newest = data.announcements[data.announcements.length - 1];
      const announcement = newest && String(b.announcement_id) !== newest.id
        ? { id: newest.id, content: newest.content } : null;
      return { ad, backFillNetworks: data.backFillNetworks, interval: data.adInterval, announcement };
    },
    rateDialogShown: (b) => ({ showRateDialog: !device(b.appid).rated }),
    updateDialogShown: (b) => {
      if (b.value !== '1' && b.value !== '2') bad('value must be "1" (rated) or "2" (no thanks)');
      device(b.appid).rated = b.value;
      return { status: true };
    },
  },
};

// Small solid-colour PNG; colour derived from the id, size from the picture's aspect.
const CRC = Array.from({ length: 256 }, (_, n) => {
  for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
  return n >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const x of buf) c = CRC[(c ^ x) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, body) {
  const len = Buffer.alloc(4); len.writeUInt32BE(body.length);
  const tb = Buffer.concat([Buffer.from(type), body]);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(tb));
  return Buffer.concat([len, tb, crc]);
}
const pngCache = {};
function png(id) {
  const aspect = aspectByPid[id] || 1;
  const w = 40, h = Math.round(40 / aspect);
  let hash = 0;
  for (const ch of String(id)) hash = (hash * 31 + ch.charCodeAt(0)) >>> 0;
  const rgb = [64 + (hash & 127), 64 + ((hash >> 7) & 127), 64 + ((hash >> 14) & 127)];
  const key = w + 'x' + h + ':' + rgb;
  if (pngCache[key]) return pngCache[key];
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  const row = Buffer.from([0, ...Array(w).fill(rgb).flat()]);
  const raw = Buffer.concat(Array(h).fill(row));
  return (pngCache[key] = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]),
    chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]));
}

function send(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

function parseBody(text, contentType) {
  if (!text) return {};
  if (/x-www-form-urlencoded/.test(contentType || '')) return Object.fromEntries(new URLSearchParams(text));
  try { return JSON.parse(text) || {}; } catch (e) { bad('body is not JSON'); }
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://celebapp.example');
  if ((req.method === 'GET' || req.method === 'HEAD') && url.pathname === '/img.php') {
    const buf = png(url.searchParams.get('id') || '');
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': buf.length, 'Cache-Control': 'max-age=3600' });
    return res.end(req.method === 'HEAD' ? undefined : buf);
  }
  const actions = routes[url.pathname];
  if (!actions) return send(res, 404, { error: 'no such path: ' + url.pathname });
  if (req.method !== 'POST') return send(res, 405, { error: 'POST expected' });
  let text = '';
  req.setEncoding('utf8');
  req.on('data', (c) => { text += c; });
  req.on('end', () => {
    try {
      const body = parseBody(text, req.headers['content-type']);
      const handler = actions[body.action || ''] || bad('unknown action: ' + (body.action || '(none)'));
      const result = handler(body);
      console.log('REST', url.pathname, body.action || '(ad)', JSON.stringify(body));
      send(res, 200, { result });
    } catch (e) {
      console.log('REST', url.pathname, 'error:', e.message);
      send(res, e.status || 500, { error: e.message });
    }
  });
});

// ---------- chat (socket.io 2 = protocol of the Java client io.socket:socket.io-client:1.0.0) ----------
const chatHttp = http.createServer();
const io = require('socket.io')(chatHttp, { serveClient: false });
const rooms = {};  // room -> { names: Map(appid -> name), online: Map(appid -> Set(socket.id)), messages: [] }
const roomState = (r) => rooms[r] || (rooms[r] = { names: new Map(), online: new Map(), messages: [] });
const NAME_RE = /^[A-Za-z0-9_]{3,15}$/;

// (name) / ({name}) / (JSON string) -> plain value; ack may be the only argument
const plain = (v) => { if (typeof v === 'string' && /^[{[]/.test(v)) { try { return JSON.parse(v); } catch (e) { return v; } } return v; };
const ackOf = (args) => args.find((a) => typeof a === 'function') || (() => {});
const valueOf = (args) => (typeof args[0] === 'function' ? undefined : plain(args[0]));

function checkName(st, appid, name) {
  if (typeof name !== 'string' || !NAME_RE.test(name))
    return { status: false, message: 'Use 3-15 letters, digits or _' };
  const lower = name.toLowerCase();
  for (const [other, n] of st.names)
    if (other !== appid && n.toLowerCase() === lower) return { status: false, message: 'Name Taken' };
  return { status: true, message: 'Name Available' };
}

io.on('connection', (socket) => {
  const q = socket.handshake.query;
  const appid = String(q.appid || socket.id);
  const room = String(q.room || data.aid);
  const st = roomState(room);
  const toOthers = (ev, obj) => socket.to(room).emit(ev, { result: JSON.stringify(obj) });
  socket.join(room);
  if (q.regid) device(appid).regid = q.regid;
  if (!st.online.has(appid)) st.online.set(appid, new Set());
  const sockets = st.online.get(appid);
  sockets.add(socket.id);
  if (sockets.size === 1 && st.names.has(appid)) toOthers('user_join', { name: st.names.get(appid) });
  console.log('CHAT connect', appid, 'room', room, st.names.get(appid) || '(unregistered)');

  socket.on('check_registered_default', () =>
    socket.emit('check_registered_default', { result: { status: st.names.has(appid) } }));

  socket.on('check_name', (...args) => {
    let name = valueOf(args);
    if (name && typeof name === 'object') name = name.name;
    socket.emit('check_name', { result: checkName(st, appid, name) });
  });

  socket.on('register', (...args) => {
    let name = valueOf(args);
    if (name && typeof name === 'object') name = name.name;
    const check = checkName(st, appid, name);
    if (check.status) {
      const old = st.names.get(appid);
      st.names.set(appid, name);
      if (old && old !== name) toOthers('user_exit', { name: old });
      if (old !== name) toOthers('user_join', { name });
      check.message = 'Registered as ' + name;
    }
    ackOf(args)({ result: check });
  });

  socket.on('chat_init', (...args) => ackOf(args)({
    result: JSON.stringify(st.messages.map((m) => ({ text: m.text, name: m.name, type: m.appid === appid ? 'me' : 'others', time: m.time }))),
  }));

  socket.on('users_init', (...args) => {
    const names = [...new Set([...st.online.keys()].filter((a) => st.names.has(a)).map((a) => st.names.get(a)))];
    ackOf(args)({ result: JSON.stringify(names.map((name) => ({ name }))) });
  });

  socket.on('add_message', (...args) => {
    const name = st.names.get(appid);
    if (!name) return socket.emit('err', { message: 'Register a name first' });
    const msg = valueOf(args) || {};
    if (typeof msg.text !== 'string' || !msg.text.trim()) return socket.emit('err', { message: 'Empty message' });
    st.messages.push({ text: msg.text, time: msg.time, name, appid });
    if (st.messages.length > 100) st.messages.shift();
    socket.emit('ack_add_message', { result: JSON.stringify({ text: msg.text, time: msg.time, name, type: 'me' }) });
    toOthers('incoming_message', { text: msg.text, time: msg.time, name, type: 'others' });
  });

  socket.on('disconnect', () => {
    sockets.delete(socket.id);
    if (sockets.size === 0) {
      st.online.delete(appid);
      if (st.names.has(appid)) toOthers('user_exit', { name: st.names.get(appid) });
    }
    console.log('CHAT disconnect', appid);
  });
});

let up = 0;
const ready = () => { if (++up === 2) console.log(`stubs listening (http ${HOST}:${PORT}, chat ${HOST}:${CHAT_PORT})`); };
server.listen(PORT, HOST, ready);
chatHttp.listen(CHAT_PORT, HOST, ready);
