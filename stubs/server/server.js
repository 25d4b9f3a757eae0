#!/usr/bin/env node
'use strict';
// Stand-in for the app's backend server, for running the app against this machine.
// One POST URL takes every command (form field data=<url-encoded JSON>, or multipart uploads with
// the JSON in the "data" header); stored files are served back by GET under /files/; an MQTT
// broker (TLS and plain TCP) carries pushes to devices; a small STUN responder answers NAT tests.
// State is kept in <data dir>/state.json. Settings (environment): PORT (8090), DATA_DIR (./data),
// SERVER_PUBLIC_URL (base of the URLs handed out), MQTT_PORT (1883), MQTT_TLS_PORT (8883),
// MQTT_PUBLIC_HOST, STUN_PORT (3478), STUN_PUBLIC_IP, SIP_HOST, SIP_PORT (5060), RESET=1,
// FREE_CREDITS, SMS_PER_NUMBER, TRANSCRIBE_CMD, PNS_APP_ID, SUPPORT_USER_ID, MQTT_USER, MQTT_PASSWORD.

const http = require('http');
const fs = require('fs');
const path = require('path');
const { execFileSync } = require('child_process');
const createApi = require('./api');
const startMqtt = require('./mqtt');
const startStun = require('./stun');

const argv = process.argv.slice(2);
const arg = (name) => { const i = argv.indexOf('--' + name); return i >= 0 ? argv[i + 1] : undefined; };
const env = process.env;
const PORT = Number(arg('port') || env.PORT || 8090);
const DATA_DIR = path.resolve(arg('data-dir') || env.DATA_DIR || path.join(__dirname, 'data'));
const BASE = (env.SERVER_PUBLIC_URL || `http://127.0.0.1:${PORT}`).replace(/\/+$/, '');
const PUBLIC_HOST = new URL(BASE).hostname;
const isIPv4 = (h) => /^\d{1,3}(\.\d{1,3}){3}$/.test(h);

const cfg = {
  base: BASE, pnsAppId: env.PNS_APP_ID || '', freeCredits: Number(env.FREE_CREDITS || 10), vsmsPerPhone: Number(env.SMS_PER_NUMBER || 5),
  obdGapSec: 30, ringExpiryMin: 60, transcribeCmd: env.TRANSCRIBE_CMD || '', supportUser: Number(env.SUPPORT_USER_ID || 0),
  mqtt: { host: env.MQTT_PUBLIC_HOST || PUBLIC_HOST, port: Number(env.MQTT_PORT || 1883), tlsPort: Number(env.MQTT_TLS_PORT || 8883), chatTopic: 'iv/chat' },
  sip: { host: env.SIP_HOST || PUBLIC_HOST, port: Number(env.SIP_PORT || 5060) },
  stun: { port: Number(env.STUN_PORT || 3478), publicIp: env.STUN_PUBLIC_IP || (isIPv4(PUBLIC_HOST) ? PUBLIC_HOST : '127.0.0.1') },
};

fs.mkdirSync(DATA_DIR, { recursive: true });
const LOG_FILE = path.join(DATA_DIR, 'server.log');
const STATE_FILE = path.join(DATA_DIR, 'state.json');
const FILES = path.join(DATA_DIR, 'files');
function log(line) {
  console.log(line);
  fs.appendFileSync(LOG_FILE, `${new Date().toISOString()} ${line}\n`);
}

// ---- state ----
const S = {};
function fresh(keep) {
  return { version: 1, created: Date.now(),
    seq: { user: 1000, device: 0, msg: 0, act: 0, trno: 0, gtrno: 0, group: 0, purchase: 0, blog: 0, block: 0, file: 0 },
    users: {}, joins: {}, pins: {}, sessions: {}, devices: {}, books: {}, blocks: {}, msgs: [], acts: [], groups: {}, posts: [],
    purchases: [], invites: [], emails: [], installs: [],
    mqtt: (keep && keep.mqtt) || { user: env.MQTT_USER || 'app', password: env.MQTT_PASSWORD || require('crypto').randomBytes(9).toString('base64url') } };
}
function load() {
  let d = null;
  try { d = JSON.parse(fs.readFileSync(STATE_FILE, 'utf8')); } catch (e) { if (e.code !== 'ENOENT') log(`state file unreadable, starting empty: ${e.message}`); }
  Object.assign(S, fresh(), d || {});
}
let saveTimer = null;
function flush() {
  clearTimeout(saveTimer); saveTimer = null;
  fs.writeFileSync(STATE_FILE + '.tmp', JSON.stringify(S));
  fs.renameSync(STATE_FILE + '.tmp', STATE_FILE);
}
const save = () => { if (!saveTimer) saveTimer = setTimeout(flush, 200); };
function reset() {
  const keep = { mqtt: S.mqtt };
  for (const k of Object.keys(S)) delete S[k];
  Object.assign(S, fresh(keep));
  fs.rmSync(FILES, { recursive: true, force: true });
  flush();
}

// ---- stored files ----
function storeFile(kind, name, data) {
  fs.mkdirSync(path.join(FILES, kind), { recursive: true });
  fs.writeFileSync(path.join(FILES, kind, name), data);
  return `${kind}/${name}`;
}
const filePath = (rel) => path.join(FILES, rel);
const fileUrl = (rel) => `${BASE}/files/${rel}`;
const removeFile = (rel) => { try { fs.unlinkSync(filePath(rel)); } catch (e) { /* already gone */ } };
const TYPES = { '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png', '.gif': 'image/gif', '.webp': 'image/webp', '.iv': 'application/octet-stream', '.wav': 'audio/wav' };

function serveFile(res, rel, head) {
  if (!/^[a-z]+\/[A-Za-z0-9_.-]+$/.test(rel) || rel.includes('..')) return send(res, 404, 'text/plain', 'not found');
  fs.stat(filePath(rel), (err, st) => {
    if (err || !st.isFile()) return send(res, 404, 'text/plain', 'not found');
    const ext = path.extname(rel).toLowerCase();
    const headers = { 'Content-Type': TYPES[ext] || 'application/octet-stream', 'Content-Length': st.size };
    if (ext === '.iv') headers.media_format = 'opus';
    if (ext === '.wav') headers.media_format = 'pcm';
    res.writeHead(200, headers);
    if (head) return res.end();
    fs.createReadStream(filePath(rel)).pipe(res);
  });
}
function send(res, code, type, body) {
  const b = Buffer.from(body);
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': b.length });
  res.end(b);
}
const sendJson = (res, obj) => send(res, 200, 'application/json; charset=utf-8', JSON.stringify(obj));

// ---- request parsing ----
function readBody(req, limit) {
  return new Promise((resolve, reject) => {
    const chunks = []; let size = 0;
    req.on('data', (c) => { size += c.length; if (size > limit) { reject(new Error('request too large')); req.destroy(); } else chunks.push(c); });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}
function parseMultipart(buf, boundary) {
  const parts = [], delim = Buffer.from('--' + boundary);
  let pos = buf.indexOf(delim);
  while (pos !== -1) {
    pos += delim.length;
    if (buf[pos] === 0x2d && buf[pos + 1] === 0x2d) break;
    const headEnd = buf.indexOf('\r\n\r\n', pos);
    if (headEnd < 0) break;
    const head = buf.subarray(pos, headEnd).toString('utf8');
    const nextPos = buf.indexOf(delim, headEnd + 4);
    if (nextPos < 0) break;
    const end = buf[nextPos - 2] === 0x0d && buf[nextPos - 1] === 0x0a ? nextPos - 2 : nextPos;
    const name = /\bname="([^"]*)"/i.exec(head), fn = /filename="([^"]*)"/i.exec(head);
    parts.push({ name: name ? name[1] : null, filename: fn ? path.basename(fn[1]) : null, data: buf.subarray(headEnd + 4, end) });
    pos = nextPos;
  }
  return parts;
}
function parseJson(raw) {
  if (!raw) return null;
  try { return JSON.parse(raw); } catch (e) { /* may be url-encoded */ }
  try { return JSON.parse(decodeURIComponent(raw.replace(/\+/g, ' '))); } catch (e) { return null; }
}
function parseRequest(req, body) {
  const ct = req.headers['content-type'] || '';
  const header = req.headers.data ? Buffer.from(req.headers.data, 'latin1').toString('utf8') : null;
  const b = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct);
  if (/multipart\/form-data/i.test(ct) && b) {
    const parts = parseMultipart(body, b[1] || b[2]);
    const dataPart = parts.find((p) => p.name === 'data' && p.filename === null);
    return { data: parseJson(header || (dataPart && dataPart.data.toString('utf8'))), files: parts.filter((p) => p.filename !== null) };
  }
  const text = body.toString('utf8');
  if (/^\s*\{/.test(text)) return { data: parseJson(text), files: [] };
  return { data: parseJson(new URLSearchParams(text).get('data') || header), files: [] };
}

// ---- pages handed out as links ----
function page(title, text) {
  const esc = (s) => String(s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c]));
  return `<!doctype html><meta charset="utf-8"><title>${esc(title)}</title><h1>${esc(title)}</h1><p>${esc(text)}</p>`;
}

async function main() {
  load();
  if (env.RESET === '1' || argv.includes('--reset')) reset();
  cfg.mqtt.user = S.mqtt.user; cfg.mqtt.password = S.mqtt.password;
  flush();

  const ctx = { S, cfg, log, save, storeFile, filePath, fileUrl, removeFile, pushDevice: () => false, dropDevice: () => {} };
  const api = createApi(ctx);

  const keyFile = path.join(DATA_DIR, 'broker.key'), certFile = path.join(DATA_DIR, 'broker.crt');
  if (!fs.existsSync(keyFile) || !fs.existsSync(certFile)) {
    try { execFileSync('sh', [path.join(__dirname, 'make-cert.sh')], { env: Object.assign({}, env, { DATA_DIR, CERT_HOSTS: env.CERT_HOSTS || cfg.mqtt.host }), stdio: ['ignore', 'ignore', 'inherit'] }); }
    catch (e) { log(`could not make the broker certificate (${e.message}); MQTT over TLS is off`); }
  }
  const mqtt = await startMqtt({ cfg, log, api, tlsFiles: fs.existsSync(keyFile) && fs.existsSync(certFile) ? { key: keyFile, cert: certFile } : null });
  ctx.pushDevice = mqtt.pushDevice; ctx.dropDevice = mqtt.dropDevice;
  const stun = await startStun({ port: cfg.stun.port, publicIp: cfg.stun.publicIp, log });

  const server = http.createServer(async (req, res) => {
    try {
      const u = new URL(req.url, 'http://localhost');
      // the app's media hosts (files, groups, channels ...) all point here as /media/<host>/<path>
      const p = u.pathname.replace(/^\/media\/[^/]+(?=\/)/, '');
      if (req.method === 'GET' || req.method === 'HEAD') {
        if (p === '/health') return sendJson(res, { status: 'ok', users: Object.keys(S.users).length, messages: S.msgs.length });
        if (p.startsWith('/files/')) return serveFile(res, decodeURIComponent(p.slice(7)), req.method === 'HEAD');
        if (p.startsWith('/docs')) return send(res, 200, 'text/html; charset=utf-8', page('Help', 'Help pages are not kept on this server.'));
        // stand-ins for the Facebook / Twitter sign-in page (links the account) and the user's wall there (the posts made)
        const con = /^\/connect\/(fb|tw)\/(\d+)$/.exec(p), wall = /^\/wall\/(fb|tw)\/(\d+)$/.exec(p);
        if (con && api.connect(con[1], con[2])) return send(res, 200, 'text/html; charset=utf-8', page('Connected', `Your ${con[1] === 'fb' ? 'Facebook' : 'Twitter'} account is linked.`));
        if (wall) return send(res, 200, 'text/plain; charset=utf-8', api.wall(wall[1], wall[2]).join('\n'));
        const inv = /^\/invite\/(\d+)$/.exec(p), who = inv && S.users[inv[1]];
        if (who) return send(res, 200, 'text/html; charset=utf-8', page('Invitation', `${who.screen_name || 'A friend'} invites you to install the app and talk.`));
        return send(res, 404, 'text/plain', 'not found');
      }
      if (req.method !== 'POST') return send(res, 405, 'text/plain', 'method not allowed');
      const body = await readBody(req, 64 * 1024 * 1024);
      if (p === '/reset') { reset(); mqtt.dropAll(); log('state wiped'); return sendJson(res, { status: 'ok' }); }
      if (p.startsWith('/project/rest/upload')) { // call log upload from the VoIP part of the app
        const parts = parseMultipart(body, (/boundary=([^;\s]+)/.exec(req.headers['content-type'] || '') || [])[1] || '*****');
        for (const part of parts) storeFile('siplog', `${Date.now()}_${part.filename || 'log'}.gz`, part.data);
        log(`call log upload: ${req.headers.user_data || ''}`);
        return sendJson(res, { status: 'ok' });
      }
      const { data, files } = parseRequest(req, body);
      if (!data) return sendJson(res, { status: 'error', error_code: 2, err_code: 2, error_reason: 'The request carries no readable data' });
      const out = await api.handle(data, files);
      log(`${data.cmd} user=${data.iv_user_id || '-'} -> ${out.status}${out.status === 'ok' ? '' : ` ${out.error_code} ${out.error_reason}`}`);
      sendJson(res, out);
    } catch (e) {
      log(`request failed: ${e.stack || e}`);
      if (!res.headersSent) sendJson(res, { status: 'error', error_code: 2, err_code: 2, error_reason: 'The request could not be read' });
    }
  });
  await new Promise((resolve, reject) => { server.once('error', reject); server.listen(PORT, '127.0.0.1', resolve); });
  fs.appendFileSync(LOG_FILE, `${new Date().toISOString()} started; public URL ${BASE}; MQTT ${cfg.mqtt.host}:${cfg.mqtt.tlsPort} (TLS) and :${cfg.mqtt.port}; STUN :${cfg.stun.port}\n`);
  console.log(`listening on http://127.0.0.1:${PORT}`);

  const stop = () => { flush(); server.close(); mqtt.close(); stun.close(); process.exit(0); };
  process.on('SIGINT', stop);
  process.on('SIGTERM', stop);
}

main().catch((e) => { console.error(e.stack || String(e)); process.exit(1); });
