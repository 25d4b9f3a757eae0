'use strict';
// Stand-in for the app's backend server: the commands behind its single POST URL.
// Each handler takes the request JSON (the "cmd" field picks it), the caller's session and any
// uploaded files, changes the kept state and returns the reply fields the app reads.

const crypto = require('crypto');
const { execFile } = require('child_process');
const seed = require('./seed');

class ApiError extends Error {
  constructor(code, reason, extra) { super(reason); this.code = code; this.extra = extra; }
}
const fail = (code, reason, extra) => { throw new ApiError(code, reason, extra); };

// Error codes the app reacts to (see its response handling); others only show error_reason.
const E = { SESSION: 1, BAD_INPUT: 2, NOT_FOUND: 3, DENIED: 4, GROUP_RING: 10, UNREGISTERED: 28, REGISTERED: 33,
  WRONG_PWD: 36, SMS_QUOTA: 70, FB_TOKEN: 74, NOT_MEMBER: 84, SECONDARY: 86, WRONG_CODE: 93, CODE_EXPIRED: 94,
  ALREADY_DELETED: 96, NO_CREDITS: 111 };

module.exports = function createApi(ctx) {
  const { S, cfg, log } = ctx;
  const now = () => Date.now();
  const digits = (s) => String(s == null ? '' : s).replace(/\D/g, '');
  const bool = (v) => v === true || v === 'true' || v === 1 || v === '1';
  const num = (v) => (v == null || v === '' || isNaN(Number(v)) ? 0 : Number(v));
  const has = (v) => v !== undefined && v !== null;
  const next = (k) => (S.seq[k] = (S.seq[k] || 0) + 1);
  const token = () => crypto.randomBytes(16).toString('hex');
  const newCode = () => String(crypto.randomInt(1000, 10000));
  const cal = (ms) => { const d = new Date(ms); return { year: d.getFullYear(), month: d.getMonth(), dayOfMonth: d.getDate(), hourOfDay: d.getHours(), minute: d.getMinutes(), second: d.getSeconds() }; };
  const url = (rel) => (rel ? ctx.fileUrl(rel) : '');
  const path = (rel) => (rel ? '/files/' + rel : '');
  const CODE_TTL = 10 * 60 * 1000, MAX_TRIES = 3;

  // ---- passwords and codes ----
  function hashPwd(p) {
    const salt = crypto.randomBytes(8).toString('hex');
    return salt + ':' + crypto.scryptSync(String(p), salt, 32).toString('hex');
  }
  function checkPwd(p, h) {
    if (!h || !has(p)) return false;
    const [salt, hex] = h.split(':');
    return crypto.timingSafeEqual(Buffer.from(hex, 'hex'), crypto.scryptSync(String(p), salt, 32));
  }
  // Stands in for the SMS, voice call or e-mail that would carry a code: a person reads the log.
  // The SMS text is logged as sent; the app takes its digits as the code once it holds the "+" marker.
  function sendCode(to, code, by) {
    log(`CODE for ${to}: ${code}` + (by === 'obd' ? ' (voice call)' : String(to).includes('@') ? ' (e-mail)' : ` (SMS: Your code is +${code})`));
  }
  const mask = (p) => '+' + p.slice(0, Math.max(1, p.length - 8)) + 'X'.repeat(Math.min(4, p.length)) + p.slice(-4);

  // ---- countries, carriers ----
  const countryBy = (v) => { const s = String(v || '').toLowerCase(); return seed.countries.find((c) => c.country_code === s || c.sim_country_iso === s || c.isd_code === s) || null; };
  const countryOfPhone = (p) => seed.countries.filter((c) => p.startsWith(c.isd_code)).sort((a, b) => b.isd_code.length - a.isd_code.length)[0] || null;
  function normPhone(p, cc) {
    let d = digits(p); const c = countryBy(cc);
    if (c && d && (d.length <= c.max_phone_num_len || (d.length === c.max_phone_num_len + 1 && d[0] === '0'))) d = c.isd_code + d.replace(/^0/, '');
    return d;
  }
  const carrierBy = (cc, nid) => seed.carriers.find((c) => c.country_code === cc && c.network_id === nid) || null;
  const carrierByMccMnc = (mm) => (mm ? seed.carriers.find((c) => c.mccmnc_list.split(',').includes(String(mm))) : null) || null;
  const carrierInfo = (c) => ({ logo: '', image_id: c.network_id, image_url: '', logo_home_url: '', logo_support_url: '', logo_support_phone: '',
    logo_theme_color: c.color, logo_home_show: false, logo_splash_show: false, show_image: false, screen_ids: '', in_app_promo: null });
  const carrierView = (c) => ({ country_code: c.country_code, network_id: c.network_id, network_name: c.network_name, carrier_name: c.carrier_name,
    vsms_node_id: c.vsms_node_id, mccmnc_list: c.mccmnc_list, display_order: c.display_order, ussd_string: JSON.stringify(c.ussd), carrier_info: carrierInfo(c) });
  const ussdJson = (c, country) => JSON.stringify(Object.assign({ network: c.network_name, make_call: c.voicemail_number, chk_ph: c.chk_ph }, c.ussd,
    { google_inapp_billing_allowed: !!(country && country.billing) }));

  // ---- users ----
  const users = () => Object.values(S.users);
  const userByPhone = (p) => (p ? users().find((u) => u.contacts.some((c) => c.verified && c.contact_id === p)) : null) || null;
  function userByLogin(login) {
    const l = String(login || '').trim().toLowerCase();
    if (l.includes('@')) return users().find((u) => (u.email || '').toLowerCase() === l || u.login_id === l) || null;
    return userByPhone(digits(l));
  }
  const nameOf = (u) => u.screen_name || (u.login_id.includes('@') ? u.login_id : '+' + u.login_id);
  const phoneOf = (u) => (u.contacts.find((c) => c.is_primary) || u.contacts[0] || {}).contact_id || '';
  const countryOf = (u) => countryBy(u.country_code) || countryOfPhone(phoneOf(u));
  const carrierOfNumber = (c) => (c && c.carrier ? carrierBy(c.carrier_country, c.carrier) : null);

  function createUser(login, countryCode, extra) {
    const id = next('user');
    const isPhone = !String(login).includes('@');
    const c = isPhone ? countryOfPhone(login) || countryBy(countryCode) : countryBy(countryCode);
    const u = Object.assign({ id, login_id: login, pwd: null, screen_name: '', email: isPhone ? '' : login, gender: '', city: '', state: '', state_id: 0,
      country_code: c ? c.country_code : String(countryCode || ''), dob: '', address: '', voicemail: '', voicemail_auto: false, pic: null, pic_ver: 0,
      greetings: {}, custom_settings: '', created: now(), new_user: true, credits: cfg.freeCredits, vsms: {}, vm: {}, follows: [], fb: false, tw: false,
      settings: { fb_post_enabled: false, tw_post_enabled: false, send_email_for_iv: false, send_email_for_vb: false, send_email_for_vsms: false,
        send_sms_for_iv: false, send_sms_for_vb: false, send_sms_for_vsms: false, usr_manual_trans: true },
      sip: { user_id: 'rm' + id, pwd: crypto.randomBytes(6).toString('hex') }, contacts: [] }, extra || {});
    if (isPhone) u.contacts.push({ contact_id: login, contact_type: 'p', is_primary: true, country_code: c ? c.country_code : '', carrier: '', carrier_country: '', verified: true });
    S.users[id] = u;
    log(`new user ${id} (${login})`);
    if (isPhone) numberChanged(login);
    return u;
  }

  function userContacts(u) {
    return u.contacts.filter((c) => c.verified).map((c) => ({ contact_id: c.contact_id, contact_type: c.contact_type, is_primary: !!c.is_primary,
      country_code: c.country_code, carrier: c.carrier || '', status: 'v', blogger_id: String(u.id) }));
  }

  // Missed-call and voicemail counters per number come from the rings and voice messages it got.
  function vmInfo(u) {
    return u.contacts.filter((c) => c.verified).map((c) => {
      const car = carrierOfNumber(c), v = u.vm[c.contact_id] || {}, country = countryOfPhone(c.contact_id);
      const got = S.msgs.filter((m) => m.tel === c.contact_id && m.to.includes(u.id) && !m.revoked);
      const mca = got.filter((m) => m.type === 'mc'), avs = got.filter((m) => m.ct === 'a');
      const last = (l) => (l.length ? l[l.length - 1].dt : 0);
      return { phone: c.contact_id, enabled: !!v.enabled, status: v.enabled ? 'enabled' : 'disabled', country_voicemail_support: !!country,
        carrier_country_code: car ? car.country_code : (country ? country.country_code : ''), network_id: car ? car.network_id : '',
        vsms_node_id: car ? car.vsms_node_id : 0, carrier_info: car ? JSON.stringify(carrierInfo(car)) : '', ussd_string: car ? JSON.stringify(car.ussd) : '',
        mca_cnt: mca.length, mca_timestamp: last(mca), avs_cnt: avs.length, avs_timestamp: last(avs),
        real_mca_cnt: mca.filter((m) => !m.read.includes(u.id)).length, real_avs_cnt: avs.filter((m) => !m.read.includes(u.id)).length,
        new_msg_cnt: avs.filter((m) => !m.read.includes(u.id)).length, old_msg_cnt: avs.filter((m) => m.read.includes(u.id)).length };
    });
  }
  const vsmsLimits = (u) => JSON.stringify({ limit: u.credits, users: Object.entries(u.vsms).map(([phone, bal]) => ({ phone, bal })) });
  const inviteText = (u) => `${nameOf(u)} invites you to talk on the app: ${cfg.base}/invite/${u.id}`;

  // ---- sessions ----
  function newSession(u, d) {
    d = d || {};
    let dev = Object.values(S.devices).find((x) => x.user === u.id && d.device_id && x.device_id === d.device_id);
    if (!dev) { const id = next('device'); dev = S.devices[id] = { id, user: u.id, device_id: d.device_id || '', cloud_key: '', status: 'bg', pending: [], mid: 0, created: now() }; }
    Object.assign(dev, { model: d.device_model || dev.model || '', app_ver: d.client_app_ver || dev.app_ver || '', os_ver: d.client_os_ver || dev.os_ver || '',
      sim: d.sim_opr_mcc_mnc || dev.sim || '' });
    for (const [k, s] of Object.entries(S.sessions)) if (s.device === dev.id) delete S.sessions[k];
    const key = token();
    S.sessions[key] = { user: u.id, device: dev.id, created: now() };
    return { key, dev };
  }
  function session(req, required) {
    const s = S.sessions[req.user_secure_key];
    const bad = !s || !S.users[s.user] || (num(req.iv_user_id) > 0 && num(req.iv_user_id) !== s.user);
    if (bad) { if (required) fail(E.SESSION, 'Session is not valid. Please sign in again.'); return null; }
    return { u: S.users[s.user], dev: S.devices[s.device], key: req.user_secure_key };
  }
  const devicesOf = (uid) => Object.values(S.devices).filter((d) => d.user === uid && Object.values(S.sessions).some((s) => s.device === d.id));
  function push(uid, payload, exceptDev) {
    for (const d of devicesOf(uid)) if (!exceptDev || d.id !== exceptDev) ctx.pushDevice(d, payload);
  }

  // Facebook / Twitter sign-in stand-in: the connect URL is a page here that links the account when loaded; the posts made are read back per wall
  const connectUrl = (u, app) => `${cfg.base}/connect/${app}/${u.id}`;
  function connect(app, uid) { const u = S.users[uid]; if (u) { u[app] = true; ctx.save(); log(`CONNECT ${app} for ${u.id}`); } return u; }
  const wall = (app, uid) => (S.walls || []).filter((w) => w.wall === app && w.by === num(uid)).map((w) => w.text);

  function loginFields(u, key, dev) {
    const c = countryOf(u);
    return { iv_user_id: u.id, iv_user_device_id: dev.id, user_secure_key: key, login_id: u.login_id, country_isd: c ? c.isd_code : '',
      phone_len: c ? String(c.phone_num_len) : '', docs_url: cfg.base + '/docs/', pns_app_id: cfg.pnsAppId, facebook_connection: u.fb, twitter_connection: u.tw,
      fb_connect_url: connectUrl(u, 'fb'), tw_connect_url: connectUrl(u, 'tw'), invite_sms_text: inviteText(u), iv_support_contact_ids: supportIds(),
      voicemail_info: { enabled: Object.values(u.vm).some((v) => v.enabled) }, voicemails_info: vmInfo(u), vsms_allowed: true };
  }
  // Without SUPPORT_USER_ID the server keeps an account of its own for the support team's chats.
  function supportAccount() {
    return users().find((x) => x.support) || createUser('support@' + new URL(cfg.base).hostname, '', { screen_name: 'Support', support: true });
  }
  function supportIds() {
    const sup = cfg.supportUser ? S.users[cfg.supportUser] : supportAccount();
    // The app matches support_catg_id against its "IVSupport" (help) and "IVFeedback" chats.
    return JSON.stringify(sup ? [['Help', 'IVSupport'], ['Feedback', 'IVFeedback']].map(([catg, id]) =>
      ({ support_catg: catg, support_catg_id: id, iv_user_id: sup.id, phone: phoneOf(sup), profile_pic_uri: url(sup.pic) })) : []);
  }
  const deviceBlock = (r) => ({ device_id: r.device_id, device_model: r.device_model, client_app_ver: r.client_app_ver, client_os_ver: r.client_os_ver,
    sim_opr_mcc_mnc: r.sim_opr_mcc_mnc, sim_network_opr_mcc_mnc: r.sim_network_opr_mcc_mnc });

  // Numbers whose owner changed: address books holding them get a new transaction number.
  function numberChanged(phone) {
    for (const [uid, book] of Object.entries(S.books)) {
      const e = book[phone];
      if (!e) continue;
      e.trno = next('trno'); e.was = e.was || !!userByPhone(phone);
      if (S.users[uid]) push(Number(uid), { cmd: 'pe', events: '4', mid: now() });
    }
  }

  // ---- messages ----
  const visible = (m, uid) => (m.from === uid || m.to.includes(uid)) && !m.delFor.includes(uid) && !m.revoked;
  const msgsOf = (uid) => S.msgs.filter((m) => visible(m, uid));
  function imageJson(m) {
    const img = (m.imgs || []).map((i) => ({ url: url(i.file), thumb_url: url(i.file), url_size: i.size, thumb_url_size: i.size }));
    return JSON.stringify(m.aud ? { img, aud: url(m.aud) } : { img });
  }
  function view(m, uid) {
    const mine = m.from === uid, s = S.users[m.from];
    // every party carries its contact_id (the app tells itself from the others by it)
    let cids = m.cids.map((c) => (has(c.contact_id) ? c : Object.assign({}, c, { contact_id: c.contact }))), type = m.type;
    if (!mine && m.tel && !m.gid) { // a message to one of this user's numbers
      cids = [{ type: 'iv', contact: String(uid), contact_id: m.tel }, { type: 'iv', contact: String(m.from), contact_id: s ? phoneOf(s) : '' }];
      // a voice message left on the number stands for the voicemail the carrier records: it stays a vsms
      if (type === 'vsms' && m.ct !== 'a') type = 'iv';
    }
    const t = m.trans && m.trans.status === 'c' ? m.trans : null;
    return { msg_id: m.id, guid: m.guid, type, msg_flow: mine && type !== 'voip' ? 's' : 'r', msg_dt: m.dt, msg_content_type: m.ct,
      msg_content: m.ct === 'a' ? url(m.file) : m.ct === 'i' ? imageJson(m) : m.text, is_msg_base64: false, media_format: m.fmt || '',
      duration: m.dur, annotation: m.ann, trans_text: t ? t.text : '', score: t ? t.score : 0,
      msg_read_cnt: mine ? m.read.length : (m.read.includes(uid) ? 1 : 0), msg_download_cnt: mine ? m.dl.length : (m.dl.includes(uid) ? 1 : 0),
      sender_id: s ? s.login_id : '', msg_header: m.header, source_app_type: 'ivc', from_location: m.loc || {}, msg_subtype: m.sub,
      linked_msg_id: m.linked ? m.linked.id : 0, linked_msg_type: m.linked ? m.linked.type : '', linked_opr: m.linked ? m.linked.opr : '',
      invite_url: '', from_phone_num: m.fromPhone || (s ? phoneOf(s) : ''), from_iv_user_id: m.from, contact_ids: cids, contact_ids_changed: false,
      friend_fb_user_ids: m.fb_ids || '' };
  }
  // The other party of a conversation, found the way the app finds it.
  function partyOf(v, uid) {
    let p = null;
    for (const c of v.contact_ids || []) if (c.contact && c.contact !== String(uid)) p = c.contact;
    return p || String(uid);
  }
  const blocked = (owner, u) => (S.blocks[owner] || []).some((b) => (b.contact_type === 'iv' && b.contact_id === String(u.id))
    || u.contacts.some((c) => c.verified && digits(b.contact_id) === c.contact_id));
  const parties = (m) => [m.from, ...m.to];

  function activity(m, by, type, reason, vis, devId) {
    const a = { id: next('act'), msg: m.id, by, type, reason: reason || '', dt: now(), dev: devId || 0, vis: [...new Set(vis)] };
    S.acts.push(a);
    return a;
  }
  const actView = (a) => ({ msg_activity_id: a.id, msg_id: a.msg, by_iv_user_id: a.by, activity_type: a.type, reason: a.reason,
    creation_date: cal(a.dt), from_user_device_id: a.dev, source_app_type: 'ivc' });
  function announce(a, m, exceptDev) {
    const p = { cmd: 'ivupd', activity: a.type, msg_id: String(m.id), msg_guid: m.guid, msg_activity_id: a.id, mid: now() };
    if (a.type === 'delete') p.reason = a.reason;
    for (const uid of a.vis) push(uid, p, exceptDev);
  }
  function deliver(m, exceptDev) {
    for (const uid of new Set(parties(m))) {
      push(uid, { cmd: 'ivnew', status: 'ok', msgs: [view(m, uid)], events: '', mid: now(), vsms_limits: vsmsLimits(S.users[uid]), msg_by_this_device: false },
        uid === m.from ? exceptDev : 0);
    }
  }

  // Resolves the receivers of a send and checks what the sender may do.
  function resolveTargets(u, req, type) {
    const cids = (Array.isArray(req.contact_ids) ? req.contact_ids : []).filter((c) => c && has(c.contact))
      .map((c) => Object.assign({ type: String(c.type || ''), contact: String(c.contact) }, has(c.contact_id) ? { contact_id: String(c.contact_id) } : {}));
    const out = { cids, to: [], tel: null, gid: null, outside: [] };
    for (const c of cids) {
      if (c.type === 'iv' && c.contact === String(u.id)) continue;
      if (c.type === 'g') {
        const g = S.groups[c.contact];
        if (!g) fail(E.NOT_FOUND, 'No such group');
        if (type === 'mc') fail(E.GROUP_RING, 'A ring cannot be sent to a group');
        if (!activeMember(g, u.id)) fail(E.NOT_MEMBER, 'You are not a member of this group');
        out.gid = g.id;
        for (const mb of g.members) if (mb.status === 'a' && mb.uid && mb.uid !== u.id) out.to.push(mb.uid);
        for (const mb of g.members) if (mb.status === 'a' && !mb.uid) out.outside.push({ type: 'tel', contact: mb.phone });
      } else if (c.type === 'iv') {
        if (!S.users[c.contact]) fail(E.NOT_FOUND, 'No such user');
        out.to.push(Number(c.contact));
        if (type === 'mc' && has(c.contact_id)) out.tel = digits(c.contact_id); // a ring names the number called
      } else if (c.type === 'tel') {
        const p = digits(c.contact), r = userByPhone(p);
        out.tel = p;
        if (r && r.id !== u.id) out.to.push(r.id); else if (!r) out.outside.push({ type: 'tel', contact: p });
      } else if (c.type === 'e') out.outside.push({ type: 'e', contact: c.contact });
    }
    return out;
  }

  function createMsg(a, req, type, content, targets) {
    const u = a.u;
    const t = targets || resolveTargets(u, req, type);
    if (type === 'vsms' || (type === 'iv' && t.tel)) {
      for (const o of t.outside) if (o.type === 'tel') {
        const bal = has(u.vsms[o.contact]) ? u.vsms[o.contact] : cfg.vsmsPerPhone;
        if (bal < 1) fail(E.SMS_QUOTA, 'You have used up the messages you can send to this number');
        u.vsms[o.contact] = bal - 1;
      }
    }
    const m = Object.assign({ id: next('msg'), guid: req.guid || token(), from: u.id, dev: a.dev.id, type, ct: req.msg_type || 't', sub: req.msg_subtype || '',
      text: '', file: null, imgs: null, aud: null, fmt: req.msg_format || req.media_format || '', dur: num(req.duration), ann: req.annotation || '',
      header: req.msg_header || '', loc: req.from_location || null, cids: t.cids, to: [], tel: t.tel, gid: t.gid, dt: now(), read: [], dl: [], likes: [],
      delFor: [], revoked: false, trans: null, fb_ids: req.friend_fb_user_ids || '', linked: null }, content);
    if (type === 'voip') m.fromPhone = digits(req.from_phone);
    m.to = type === 'voip' ? [] : [...new Set(t.to)].filter((r) => !blocked(r, u));
    S.msgs.push(m);
    for (const o of type === 'voip' ? [] : t.outside) { // stands in for the SMS / e-mail / call gateway (a call log goes nowhere)
      const what = type === 'mc' ? 'RING' : o.type === 'e' ? 'EMAIL' : 'SMS';
      log(`${what} to ${o.contact} from ${u.login_id}: ` + (m.ct === 't' ? m.text : m.ct === 'a' ? url(m.file) : 'image ' + imageJson(m)));
    }
    if (type === 'vb') addPost(u, m);
    return m;
  }

  function sendReply(a, req, created) {
    const uid = a.u.id, after = num(req.fetch_after_msgs_id);
    const newer = msgsOf(uid).filter((m) => m.id > after && !created.includes(m)).slice(-100);
    const actAfter = num(req.fetch_after_msg_activity_id);
    const acts = S.acts.some((x) => x.id > actAfter && x.vis.includes(uid));
    return { msgs: [...created.map((m) => view(m, uid)), ...newer.map((m) => view(m, uid))], events: bool(req.fetch_msg_activities) && acts ? '5' : '',
      mid: now(), vsms_limits: vsmsLimits(a.u), insufficient_credits: false, msg_by_this_device: true };
  }

  function doSend(a, req, files, kind) {
    const u = a.u;
    const same = req.guid && S.msgs.find((m) => m.from === u.id && m.guid === req.guid);
    if (same) return sendReply(a, req, [same]);
    const type = kind === 'mc' ? 'mc' : kind === 'voip' ? 'voip' : (req.type || 'iv');
    if (type === 'inv') return invite(a, req);
    if ((type === 'fb' && !u.fb) || (type === 'tw' && !u.tw)) fail(E.DENIED, 'Your account is not connected to ' + (type === 'fb' ? 'Facebook' : 'Twitter'));
    const content = {};
    if (kind === 'voice') {
      const f = (files || [])[0];
      if (!f || !f.data.length) fail(E.BAD_INPUT, 'The voice file is missing');
      content.ct = 'a'; content.fmt = req.msg_format || 'opus';
      content.file = ctx.storeFile('voice', `${S.seq.msg + 1}.iv`, f.data);
      if (!req.duration) content.dur = Math.round(f.data.length / 16000);
    } else if (kind === 'image') {
      const imgs = (files || []).filter((f) => !/^aud_/.test(f.filename || '')), aud = (files || []).find((f) => /^aud_/.test(f.filename || ''));
      if (!imgs.length) fail(E.BAD_INPUT, 'The image is missing');
      const id = S.seq.msg + 1;
      content.ct = 'i';
      content.imgs = imgs.map((f, i) => ({ file: ctx.storeFile('img', `${id}_${i}${ext(f.filename, '.jpg')}`, f.data), size: f.data.length }));
      if (aud) content.aud = ctx.storeFile('voice', `${id}_aud${ext(aud.filename, '.iv')}`, aud.data);
    } else {
      content.ct = 't'; content.text = has(req.msg_text) ? String(req.msg_text) : '';
      if (type === 'mc') content.sub = req.msg_subtype || 'ring';
      if (type === 'voip') content.sub = req.msg_subtype || req.status || '';
    }
    const m = createMsg(a, req, type, content);
    deliver(m, a.dev.id);
    if (type === 'mc') {
      const ok = !!m.tel && (m.to.length > 0 || !userByPhone(m.tel));
      const x = activity(m, u.id, ok ? 'mc_ok' : 'mc_err', ok ? '' : 'not delivered', [u.id], a.dev.id);
      announce(x, m, 0);
    }
    return sendReply(a, req, [m]);
  }
  const ext = (name, dflt) => { const x = /\.[A-Za-z0-9]{1,5}$/.exec(name || ''); return x ? x[0].toLowerCase() : dflt; };

  function invite(a, req) {
    const u = a.u;
    const targets = (req.contact_ids || []).filter((c) => c && (c.type === 'tel' || c.type === 'e'));
    const text = req.msg_text && req.msg_text !== 'invite' ? req.msg_text : inviteText(u);
    for (const c of targets) {
      S.invites.push({ by: u.id, to: String(c.contact), type: c.type, via: req.msg_subtype || '', dt: now() });
      log(`${c.type === 'e' ? 'EMAIL' : 'SMS'} invite to ${c.contact} from ${u.login_id}: ${text}`);
    }
    for (const id of digits(req.friend_fb_user_ids).length ? String(req.friend_fb_user_ids).split(',').filter(Boolean) : []) {
      S.invites.push({ by: u.id, to: id, type: 'fb', dt: now() });
      log(`FB invite to ${id} from ${u.login_id}: ${text}`);
    }
    return sendReply(a, req, []);
  }

  function findMsg(a, id, kind) {
    if (kind === 'vb') { const p = S.posts.find((x) => x.id === num(id)); if (!p) fail(E.NOT_FOUND, 'No such post'); return { post: p }; }
    const m = S.msgs.find((x) => x.id === num(id));
    if (!m || !(m.from === a.u.id || m.to.includes(a.u.id))) fail(E.NOT_FOUND, 'No such message');
    return { m };
  }

  // ---- blogs ----
  function addPost(u, m) {
    const p = { id: next('blog'), by: u.id, type: m.ct === 'a' ? 'a' : 't', text: m.text, file: m.file, fmt: m.fmt, dur: m.dur, ann: m.ann, dt: now(), heard: 0, likes: [] };
    S.posts.push(p);
    for (const f of users().filter((x) => x.follows.includes(u.id))) push(f.id, { cmd: 'pe', events: '3', mid: now() });
    return p;
  }
  const bloggers = () => [...new Set(S.posts.map((p) => p.by))].map((id) => S.users[id]).filter(Boolean);
  const postView = (p) => { const b = S.users[p.by] || {}; return { msg_id: p.id, type: 'celebrity', msg_flow: 'r', msg_dt: p.dt, msg_content_type: p.type,
    msg_content: p.type === 'a' ? url(p.file) : p.text, msg_subtype: '', media_format: p.fmt || '', is_msg_base64: false, duration: p.dur, annotation: p.ann,
    from_blogger_id: p.by, blogger_display_name: b.id ? nameOf(b) : '', pic_uri: url(b.pic) }; };
  const bloggerView = (b, uid) => ({ blogger_id: b.id, blogger_type: 'u', display_name: nameOf(b), country_code: b.country_code,
    follower_status: S.users[uid].follows.includes(b.id) ? 'G' : '', followers_cnt: users().filter((x) => x.follows.includes(b.id)).length,
    profile_picture_URI: url(b.pic), profile_picture_thumbnail_URI: url(b.pic) });
  function follow(a, id, on) {
    const b = S.users[num(id)];
    if (!b || b.id === a.u.id) fail(E.NOT_FOUND, 'No such channel');
    a.u.follows = a.u.follows.filter((x) => x !== b.id);
    if (on) a.u.follows.push(b.id);
  }
  const followingList = (u) => u.follows.map((id) => S.users[id]).filter(Boolean).map((b) => ({ blogger_id: b.id, blogger_type: 'u',
    display_name: nameOf(b), profile_picture_URI: url(b.pic), follow_status: 'G' }));

  // ---- groups ----
  const activeMember = (g, uid) => g.members.some((mb) => mb.uid === uid && mb.status === 'a');
  function memberFrom(c) {
    const type = String(c.type || 'iv'), contact = String(c.contact || '');
    const u = type === 'iv' ? S.users[num(contact)] : userByPhone(digits(contact));
    if (type === 'iv' && !u) fail(E.NOT_FOUND, 'No such user ' + contact);
    return { uid: u ? u.id : 0, phone: u ? phoneOf(u) : digits(contact), name: c.displayName || (u ? nameOf(u) : ''), status: 'a',
      is_owner: false, is_admin: false, is_member: true, is_agent: !!c.isagent };
  }
  function groupView(g) {
    return { group_id_str: g.id, status: 'a', subject: g.subject, creation_date_long: g.created, last_updated_long: g.updated,
      group_creator_userid: g.creator, group_type: g.type, group_pic_name: g.pic ? g.pic.split('/').pop() : '', profile_pic_path: path(g.pic),
      pic_folder_name: 'grp', from_user_device_id: String(g.dev || 0), source_app_type: 'ivc',
      group_user_list: g.members.map((mb) => { const u = S.users[mb.uid]; return { contact_id: mb.uid ? String(mb.uid) : mb.phone,
        contact_type: mb.uid ? 'iv' : 'tel', display_name: u ? nameOf(u) : mb.name, phone_number: mb.phone, profile_pic_path: u ? path(u.pic) : '',
        status: mb.status, is_member: mb.is_member, is_owner: mb.is_owner, is_admin: mb.is_admin, is_agent: mb.is_agent, group_id: g.id, group_id_str: g.id, action: '' }; }) };
  }
  function groupEvent(a, g, eventType, target) {
    const u = a.u, t = target ? S.users[target.uid] : null;
    const content = { eventType, ownerUserId: String(u.id), ownerName: nameOf(u), ownerContact: phoneOf(u), groupName: g.subject, groupCreatedTime: g.created,
      targetContact: eventType === 'create' ? String(g.members.filter((mb) => mb.status === 'a').length) : (target ? target.phone : ''),
      targetName: t ? nameOf(t) : (target ? target.name : ''), targetUserId: target && target.uid ? String(target.uid) : '' };
    const to = g.members.filter((mb) => mb.uid && mb.uid !== u.id && (mb.status === 'a' || mb === target)).map((mb) => mb.uid);
    const cids = [{ type: 'iv', contact: String(u.id) }, { type: 'g', contact: g.id }];
    const m = createMsg(a, { msg_type: 't', msg_subtype: 'group_event' }, 'iv', { ct: 't', sub: 'group_event', text: JSON.stringify(content) },
      { cids, to, tel: null, gid: g.id, outside: [] });
    deliver(m, 0);
  }
  function touchGroup(g, extraUids) {
    g.trno = next('gtrno'); g.updated = now();
    const uids = new Set([...g.members.filter((mb) => mb.uid).map((mb) => mb.uid), ...(extraUids || [])]);
    for (const uid of uids) push(uid, { cmd: 'pe', events: '7', mid: now() });
  }
  const groupsOf = (uid) => Object.values(S.groups).filter((g) => g.members.some((mb) => mb.uid === uid));

  // ---- address books ----
  const bookOf = (uid) => (S.books[uid] = S.books[uid] || {});
  function remember(uid, phone, name, extra) {
    const book = bookOf(uid), p = digits(phone);
    if (!p) return null;
    const e = book[p] || (book[p] = { trno: next('trno'), was: false });
    Object.assign(e, { name: name || e.name || '' }, extra || {});
    if (userByPhone(p)) e.was = true;
    return p;
  }
  function ivContact(p, uid) {
    const u = userByPhone(p);
    return u && !blocked(u.id, S.users[uid]) ? { contact_id: p, iv_user_id: u.id, display_name: nameOf(u), pic_uri: url(u.pic) } : null;
  }

  // ---- transcription ----
  function transcribe(m, requester) {
    const done = (status, text, why) => {
      m.trans = Object.assign(m.trans, { status, text: text || '', score: status === 'c' ? 90 : 0, why: why || '' });
      if (status === 'c') { const r = S.users[requester]; if (r) r.credits = Math.max(0, r.credits - 1); }
      const x = activity(m, requester, 'trans', status, [requester]);
      m.trans.act = x.id;
      const r = S.users[requester];
      push(requester, Object.assign({ cmd: 'ivtrans', status: status === 'e' ? 'error' : 'ok' }, transView(m), { vsms_limits: r ? vsmsLimits(r) : '' }));
      log(`transcription of message ${m.id}: ${status}` + (why ? ` (${why})` : ''));
      ctx.save();
    };
    // without a speech-to-text engine (TRANSCRIBE_CMD) the transcript is a placeholder that says so
    if (!cfg.transcribeCmd) return setImmediate(() => done('c', '[placeholder transcript: no speech-to-text engine on this server]'));
    execFile('sh', ['-c', cfg.transcribeCmd + ' "$1"', 'transcribe', ctx.filePath(m.ct === 'a' ? m.file : m.aud)], { timeout: 120000 }, (err, out) => {
      const text = String(out || '').trim();
      if (err || !text) done('e', '', err ? err.message : 'empty transcript'); else done('c', text);
    });
  }
  const transView = (m) => { const t = m.trans || {}; return { msg_id: m.id, guid: t.guid || '', trans_status: t.status || 'n', trans_text: t.text || '',
    score: t.score || 0, retry_on_error: t.status === 'e' && !!cfg.transcribeCmd, msg_activity_id: t.act || 0, credit_charge: 1 }; };

  // ---- settings ----
  function settingsReply(a) {
    const u = a.u, c = countryOf(u), prim = u.contacts.find((x) => x.is_primary);
    const car = carrierOfNumber(prim);
    const mine = msgsOf(u.id);
    const mq = cfg.mqtt;
    return Object.assign({ iv_user_id: u.id, country_isd: c ? c.isd_code : '', phone_len: c ? c.phone_num_len : 0, docs_url: cfg.base + '/docs/',
      pns_app_id: cfg.pnsAppId, facebook_connection: u.fb, fb_connected: u.fb, fb_connect_url: connectUrl(u, 'fb'), twitter_connection: u.tw, tw_connected: u.tw,
      tw_connect_url: connectUrl(u, 'tw'), vsms_allowed: true, country_manual_trans: !!(c && c.trans), custom_settings: u.custom_settings,
      iv_support_contact_ids: supportIds(), voicemails_info: vmInfo(u),
      last_fetched_msg_id: mine.length ? mine[mine.length - 1].id : 0,
      last_fetched_msg_activity_id: S.acts.filter((x) => x.vis.includes(u.id)).reduce((mx, x) => Math.max(mx, x.id), 0),
      last_fetched_contact_trno: Object.values(bookOf(u.id)).reduce((mx, e) => Math.max(mx, e.trno), 0), last_fetched_profile_trno: u.pic_ver,
      mqtt_hostname: mq.host, mqtt_port_ssl: mq.tlsPort, mqtt_user: mq.user, mqtt_password: mq.password,
      chat_hostname: mq.host, chat_port_ssl: mq.tlsPort, chat_user: mq.user, chat_password: mq.password, chat_topic: mq.chatTopic,
      obd_timegap_sec: cfg.obdGapSec, ring_expiry_min: cfg.ringExpiryMin,
      ussd_ph: car ? ussdJson(car, c) : JSON.stringify({ google_inapp_billing_allowed: !!(c && c.billing) }), ussd_sim: '', ussd_err: '' }, u.settings);
  }
  function applyCarrierSettings(u, custom) {
    let arr; try { arr = JSON.parse(custom); } catch (e) { return; }
    for (const item of Array.isArray(arr) ? arr : []) {
      if (!item || !has(item.carrier)) continue;
      let map; try { map = typeof item.carrier === 'string' ? JSON.parse(item.carrier) : item.carrier; } catch (e) { continue; }
      for (const [phone, v] of Object.entries(map || {})) {
        const c = u.contacts.find((x) => x.contact_id === digits(phone));
        if (!c || !v) continue;
        const cc = v.country_cd || c.country_code, car = seed.carriers.find((x) => x.country_code === cc && (x.network_id === v.network_id || x.vsms_node_id === num(v.vsms_id)));
        c.carrier = car ? car.network_id : ''; c.carrier_country = car ? car.country_code : '';
      }
    }
  }

  const states = (code) => { const ci = seed.countries.findIndex((c) => c.country_code === code); return ci < 0 ? [] : (seed.states[code] || [])
    .map((name, i) => ({ countryCode: code, stateId: (ci + 1) * 100 + i + 1, stateName: name })); };

  // ---- the commands ----
  const H = {};

  // Registration and login
  H.join_user = (req) => {
    const phone = normPhone(req.phone_num, req.country_code || req.sim_country_iso);
    if (phone.length < 8) fail(E.BAD_INPUT, 'Please enter a valid phone number');
    const owner = userByPhone(phone);
    if (owner && owner.login_id !== phone) fail(E.SECONDARY, `This number is a secondary number of another account [${mask(owner.login_id)}]`, { primary_phone_mask: mask(owner.login_id) });
    if (owner && owner.pwd) return { action: 'pwd_set', new_user: false, reg_secure_key: '', phone_num_edited: true, obd_timegap_sec: cfg.obdGapSec, ring_expiry_min: cfg.ringExpiryMin };
    for (const [k, j] of Object.entries(S.joins)) if (j.phone === phone) delete S.joins[k];
    const reg = token();
    S.joins[reg] = { phone, country_code: req.country_code || '', code: newCode(), exp: now() + CODE_TTL, tries: 0, device: deviceBlock(req),
      user: owner ? owner.id : 0, pwd: null, name: '' };
    sendCode(phone, S.joins[reg].code, 'sms');
    return { action: 'otp_sent', reg_secure_key: reg, new_user: !owner, user_verified: false, phone_num_edited: true, obd_timegap_sec: cfg.obdGapSec,
      ring_expiry_min: cfg.ringExpiryMin };
  };
  H.reg_user = (req) => {
    if (req.email_id && !req.phone_num) {
      const email = String(req.email_id).trim().toLowerCase();
      if (userByLogin(email)) fail(E.REGISTERED, 'This e-mail address is already registered');
      if (!req.pwd) fail(E.BAD_INPUT, 'A password is required');
      const u = createUser(email, req.country_code || req.sim_country_iso, { screen_name: req.login_name || '', pwd: hashPwd(req.pwd) });
      const { key, dev } = newSession(u, deviceBlock(req));
      return Object.assign(loginFields(u, key, dev), { phone_num_edited: false, reg_secure_key: '' });
    }
    const phone = normPhone(req.phone_num, req.country_code || req.sim_country_iso);
    if (phone.length < 8) fail(E.BAD_INPUT, 'Please enter a valid phone number');
    if (userByPhone(phone)) fail(E.REGISTERED, 'This number is already registered. Please sign in.');
    const reg = token();
    S.joins[reg] = { phone, country_code: req.country_code || '', code: newCode(), exp: now() + CODE_TTL, tries: 0, device: deviceBlock(req),
      user: 0, pwd: req.pwd ? hashPwd(req.pwd) : null, name: req.login_name || '' };
    sendCode(phone, S.joins[reg].code, 'sms');
    return { phone_num_edited: true, reg_secure_key: reg, voicemail_info: { enabled: false } };
  };
  H.generate_veri_code = (req) => {
    const j = S.joins[req.reg_secure_key];
    if (!j || now() > j.exp) fail(E.CODE_EXPIRED, 'The sign-up has expired. Please start again.');
    j.exp = now() + CODE_TTL;
    sendCode(j.phone, j.code, req.send_pin_by === 'obd' ? 'obd' : 'sms');
    return {};
  };
  H.verify_user = (req) => {
    const j = S.joins[req.reg_secure_key];
    if (!j) fail(E.CODE_EXPIRED, 'The code has expired. Please request a new one.');
    if (now() > j.exp) { delete S.joins[req.reg_secure_key]; fail(E.CODE_EXPIRED, 'The code has expired. Please request a new one.'); }
    // without a pin the device vouches (self_verified) that it got this join's code, which always goes out by SMS
    if (has(req.pin) && String(req.pin) !== '') {
      if (String(req.pin).trim() !== j.code) {
        if (++j.tries >= MAX_TRIES) { delete S.joins[req.reg_secure_key]; fail(E.CODE_EXPIRED, 'Too many wrong codes. Please request a new one.'); }
        fail(E.WRONG_CODE, 'The code is not correct');
      }
    } else if (!bool(req.self_verified)) fail(E.WRONG_CODE, 'Please enter the code sent to your number');
    delete S.joins[req.reg_secure_key];
    let u = (j.user && S.users[j.user]) || userByPhone(j.phone);
    const isNew = !u;
    if (!u) u = createUser(j.phone, j.country_code, { pwd: j.pwd, screen_name: j.name });
    else u.new_user = false;
    const { key, dev } = newSession(u, j.device);
    if (req.cloud_secure_key) dev.cloud_key = String(req.cloud_secure_key);
    const sim = carrierByMccMnc(j.device.sim_opr_mcc_mnc), prim = u.contacts.find((c) => c.contact_id === j.phone);
    if (isNew && sim && prim && countryOfPhone(j.phone) && sim.country_code === countryOfPhone(j.phone).country_code) { prim.carrier = sim.network_id; prim.carrier_country = sim.country_code; }
    return Object.assign(loginFields(u, key, dev), { new_user: isNew, user_contacts: userContacts(u) });
  };
  H.sign_in = (req) => {
    const login = String(req.login_id || '');
    const u = userByLogin(login);
    if (!u) fail(E.UNREGISTERED, 'This number is not registered');
    if (!login.includes('@') && u.login_id !== digits(login)) fail(E.SECONDARY, `This number is a secondary number of another account [${mask(u.login_id)}]`, { primary_phone_mask: mask(u.login_id) });
    if (!u.pwd) fail(E.WRONG_PWD, 'No password is set for this account. Sign in with a code sent to your number.');
    if (!checkPwd(req.pwd, u.pwd)) fail(E.WRONG_PWD, 'The password is not correct');
    u.new_user = false;
    const { key, dev } = newSession(u, deviceBlock(req));
    if (req.cloud_secure_key) dev.cloud_key = String(req.cloud_secure_key);
    const car = carrierOfNumber(u.contacts.find((c) => c.is_primary));
    return Object.assign(loginFields(u, key, dev), { user_contacts: userContacts(u), call_fwd_ussd: car ? JSON.stringify(car.ussd) : '' });
  };
  H.generate_pwd = (req) => {
    const login = String(req.login_id || ''), u = userByLogin(login);
    if (!u) fail(E.UNREGISTERED, 'This number is not registered');
    S.pins[u.id] = { code: newCode(), exp: now() + CODE_TTL, tries: 0 };
    sendCode(login.includes('@') ? login : digits(login), S.pins[u.id].code, req.send_pin_by === 'obd' ? 'obd' : 'sms');
    return {};
  };
  H.verify_pwd = (req) => {
    const u = userByLogin(req.login_id);
    if (!u) fail(E.UNREGISTERED, 'This number is not registered');
    const p = S.pins[u.id], typed = String(req.pwd || '').trim();
    const pinOk = p && now() <= p.exp && typed === p.code;
    if (!pinOk && !checkPwd(typed, u.pwd)) {
      if (p && (now() > p.exp || ++p.tries >= MAX_TRIES)) { delete S.pins[u.id]; fail(E.CODE_EXPIRED, 'The code has expired or was typed wrong too often. Please request a new one.'); }
      fail(E.WRONG_CODE, 'The code is not correct');
    }
    delete S.pins[u.id];
    const { key, dev } = newSession(u, { device_id: req.device_id, client_app_ver: req.client_app_ver, client_os_ver: req.client_os_ver });
    const f = loginFields(u, key, dev);
    return { user_secure_key: key, iv_user_id: u.id, country_isd: f.country_isd, docs_url: f.docs_url, pns_app_id: f.pns_app_id, pns_app_key: '',
      phone_len: f.phone_len, vsms_allowed: true, facebook_connection: u.fb, twitter_connection: u.tw, fb_connect_url: f.fb_connect_url, tw_connect_url: f.tw_connect_url, facebook_connect_url: '' };
  };
  H.sign_out = (req, a) => {
    delete S.sessions[a.key];
    a.dev.status = 'bg'; a.dev.pending = [];
    ctx.dropDevice(a.dev);
    return {};
  };
  H.set_device_info = (req, a) => {
    if (has(req.cloud_secure_key)) { a.dev.cloud_key = String(req.cloud_secure_key); a.dev.cloud_err = ''; }
    else if (has(req.cloud_secure_key_error)) a.dev.cloud_err = String(req.cloud_secure_key_error);
    else fail(E.BAD_INPUT, 'cloud_secure_key is missing');
    return {};
  };
  H.fetch_system_info = () => ({ docs_url: cfg.base + '/docs/', pns_app_id: cfg.pnsAppId });
  H.iv_install_update = (req, a) => {
    S.installs.push({ data: req.app_tracker_data || {}, user: a ? a.u.id : 0, app_ver: req.client_app_ver || '', dt: now() });
    return {};
  };
  H.list_countries = () => ({ country_list: seed.countries.map((c) => ({ country_code: c.country_code, country_name: c.country_name, isd_code: c.isd_code,
    idd: c.idd, natl_prefix: c.natl_prefix, sim_country_iso: c.sim_country_iso, phone_num_len: c.phone_num_len, min_phone_num_len: c.min_phone_num_len,
    max_phone_num_len: c.max_phone_num_len, kvsms_network_id: '', kvsms_node_id: '', sms_delivery_policy: 'sms', creation_date: cal(S.created) })) });
  H.list_states = (req) => {
    const c = countryBy(req.country_code || req.country_iso);
    if (!c) fail(E.NOT_FOUND, 'Unknown country');
    return { state_list: states(c.country_code) };
  };
  H.States = (req) => Object.assign(H.list_states(req), { states: states((countryBy(req.country_iso || req.country_code) || {}).country_code)
    .map((s) => ({ state_id: s.stateId, state_num: s.stateName })) });

  // Settings, carriers, voicemail
  H.fetch_settings = (req, a) => {
    if (bool(req.ussd_only)) {
      const sim = carrierByMccMnc(req.mccmnc);
      const phone = digits(req.login_phone), owner = userByPhone(phone);
      const num_ = owner && owner.contacts.find((c) => c.contact_id === phone);
      const ph = carrierOfNumber(num_) || (sim && countryOfPhone(phone) && countryOfPhone(phone).country_code === sim.country_code ? sim : null);
      return { ussd_sim: sim ? ussdJson(sim, countryBy(sim.country_code)) : '', ussd_ph: ph ? ussdJson(ph, countryBy(ph.country_code)) : '',
        ussd_err: sim ? '' : 'network_notsupported' };
    }
    if (!a) fail(E.SESSION, 'Session is not valid. Please sign in again.');
    return settingsReply(a);
  };
  H.update_settings = (req, a) => {
    const u = a.u;
    for (const k of Object.keys(u.settings)) if (has(req[k])) u.settings[k] = bool(req[k]);
    if (has(req.custom_settings)) { u.custom_settings = String(req.custom_settings); applyCarrierSettings(u, u.custom_settings); }
    push(u.id, { cmd: 'pe', events: '11', mid: now() }, a.dev.id);
    return {};
  };
  H.disconnect = (req, a) => {
    if (req.app === 'fb') { a.u.fb = false; a.u.settings.fb_post_enabled = false; } else if (req.app === 'tw') { a.u.tw = false; a.u.settings.tw_post_enabled = false; } else fail(E.BAD_INPUT, 'Unknown app');
    return {};
  };
  H.list_carriers = (req) => {
    const c = countryBy(req.country_code);
    if (!c) fail(E.NOT_FOUND, 'Unknown country');
    const trno = num(req.update_trno);
    if (trno === seed.carriersTrno) return { changed: false, update_trno: trno, country_list: [] };
    return { changed: true, update_trno: seed.carriersTrno, country_list: seed.carriers.filter((x) => x.country_code === c.country_code).map(carrierView) };
  };
  H.voicemail_setting = (req, a) => {
    const phone = digits(req.phone_num), c = a.u.contacts.find((x) => x.verified && x.contact_id === phone);
    if (!c) fail(E.NOT_FOUND, 'This number is not on your account');
    const car = carrierOfNumber(c);
    if (!car) fail(E.BAD_INPUT, 'Select the carrier of this number first');
    if (!car.ussd.is_hlr_callfwd_enabled) fail(E.DENIED, `${car.network_name} does not support activation from the network; dial the activation code instead`);
    const on = req.action === 'enable';
    if (!on && req.action !== 'disable') fail(E.BAD_INPUT, 'Unknown action');
    a.u.vm[phone] = Object.assign(a.u.vm[phone] || {}, { enabled: on, at: now() });
    log(`HLR call forwarding ${on ? 'on' : 'off'} for ${phone} (${car.network_name}) to ${car.voicemail_number}`);
    return { phone_num: phone, enabled: on, call_forward_status: on ? 'active' : 'inactive' };
  };

  // Messages
  H.send_text = (req, a) => doSend(a, req, null, req.type === 'mc' ? 'mc' : 'text');
  H.send_mc = (req, a) => doSend(a, req, null, 'mc');
  H.voip_call_log = (req, a) => doSend(a, req, null, 'voip');
  H.send_voice = (req, a, files) => doSend(a, req, files, 'voice');
  H.send_image = (req, a, files) => doSend(a, req, files, 'image');
  H.fetch_msgs = (req, a) => {
    const uid = a.u.id, after = num(req.fetch_after_msgs_id), max = Math.min(num(req.fetch_max_rows) || 200, 500);
    let list = msgsOf(uid).filter((m) => m.id !== num(req.skip_msg_id));
    const party = req.for_iv_user_id ? String(req.for_iv_user_id) : req.for_contact_id ? String(req.for_contact_id) : null;
    if (party) list = list.filter((m) => { const p = partyOf(view(m, uid), uid); return p === party || p === digits(party); });
    if (after < 0) list = list.filter((m) => m.id < -after).slice(-max);
    else if (after === 0) list = list.slice(-max);
    else list = list.filter((m) => m.id > after).slice(0, max);
    const out = { msgs: list.map((m) => view(m, uid)), last_fetched_msg_id: after >= 0 ? (list.length ? list[list.length - 1].id : after) : 0,
      iv_user_device_id: a.dev.id, vsms_limits: vsmsLimits(a.u), actions_required: '' };
    if (bool(req.fetch_msg_activities)) Object.assign(out, activitiesAfter(uid, num(req.fetch_after_msg_activity_id), 0));
    return out;
  };
  function activitiesAfter(uid, after, skip) {
    const acts = S.acts.filter((x) => x.id > after && x.id !== skip && x.vis.includes(uid));
    return { msg_activities: acts.map(actView), last_fetched_msg_activity_id: acts.length ? acts[acts.length - 1].id : after };
  }
  H.fetch_msg_activities = (req, a) => activitiesAfter(a.u.id, num(req.fetch_after_msg_activity_id), num(req.skip_activity_id));
  H.read_msgs = (req, a) => {
    const uid = a.u.id;
    for (const id of Array.isArray(req.msg_ids) ? req.msg_ids : []) {
      const m = S.msgs.find((x) => x.id === num(id));
      if (!m || !visible(m, uid) || m.from === uid || m.read.includes(uid)) continue;
      m.read.push(uid);
      announce(activity(m, uid, 'listen', '', [m.from, uid], a.dev.id), m, a.dev.id);
    }
    return {};
  };
  H.delete_msg = (req, a) => {
    const uid = a.u.id, m = S.msgs.find((x) => x.id === num(req.msg_id));
    if (!m || !(m.from === uid || m.to.includes(uid))) fail(E.NOT_FOUND, 'No such message');
    if (m.revoked || m.delFor.includes(uid)) fail(E.ALREADY_DELETED, 'This message is already deleted');
    if (bool(req.is_revoke)) {
      if (m.from !== uid) fail(E.DENIED, 'Only the sender can withdraw a message');
      m.revoked = true;
      announce(activity(m, uid, 'delete', 'revoke', parties(m), a.dev.id), m, a.dev.id);
    } else {
      m.delFor.push(uid);
      announce(activity(m, uid, 'delete', 'deleted', [uid], a.dev.id), m, a.dev.id);
    }
    return { isRevoke: bool(req.is_revoke) };
  };
  H.forward_msg = (req, a) => {
    const src = findMsg(a, req.msg_id, req.msg_type);
    const o = src.m || { ct: src.post.type, text: src.post.text, file: src.post.file, fmt: src.post.fmt, dur: src.post.dur, ann: src.post.ann, imgs: null, aud: null };
    const to = (ids) => (ids || []).map((c) => c && c.type + ':' + c.contact).join();
    // the app forwards to each receiver with the original's guid: a retry is the same guid to the same receivers
    const same = req.guid && S.msgs.find((m) => m.from === a.u.id && m.guid === req.guid && to(m.cids) === to(req.contact_ids));
    if (same) return { msgs: [view(same, a.u.id)] };
    const target = (req.contact_ids || []).find((c) => c && !(c.type === 'iv' && String(c.contact) === String(a.u.id)));
    const type = !target ? 'notes' : target.type === 'tel' || target.type === 'e' ? 'vsms' : 'iv';
    const m = createMsg(a, Object.assign({}, req, { msg_type: o.ct, msg_format: o.fmt, duration: o.dur, annotation: o.ann }), type,
      { ct: o.ct, text: o.text, file: o.file, imgs: o.imgs, aud: o.aud, linked: { id: num(req.msg_id), type: req.msg_type || 'iv', opr: 'forward' } });
    deliver(m, a.dev.id);
    if (src.m) activity(src.m, a.u.id, 'forward', '', [a.u.id], a.dev.id);
    return { msgs: [view(m, a.u.id)] };
  };
  H.msg_activity = (req, a) => {
    const act = req.activity;
    if (act !== 'like' && act !== 'unlike') fail(E.BAD_INPUT, 'Unknown activity');
    const src = findMsg(a, req.msg_id, req.msg_type), target = src.m || src.post, uid = a.u.id;
    target.likes = target.likes.filter((x) => x !== uid);
    if (act === 'like') target.likes.push(uid);
    if (src.m) announce(activity(src.m, uid, act, '', parties(src.m), a.dev.id), src.m, a.dev.id);
    return {};
  };
  H.post_on_wall = (req, a) => {
    const src = findMsg(a, req.msg_id, req.msg_type);
    if (req.type === 'fb' && !a.u.fb) fail(E.DENIED, 'Your account is not connected to Facebook');
    if (req.type === 'tw' && !a.u.tw) fail(E.DENIED, 'Your account is not connected to Twitter');
    if (req.type === 'fb' || req.type === 'tw') { // stands in for the Facebook / Twitter post: kept and logged, nothing leaves this machine
      const w = { by: a.u.id, wall: req.type, msg: num(req.msg_id), text: (src.m || src.post).text, dt: now() };
      (S.walls = S.walls || []).push(w);
      log(`WALL ${w.wall} post by ${a.u.id}: ${w.text}`);
      return {};
    }
    if (req.type !== 'vb') fail(E.BAD_INPUT, 'Unknown wall');
    if (src.post) src.post.shares = (src.post.shares || 0) + 1;
    else { addPost(a.u, src.m); activity(src.m, a.u.id, 'vbp', '', [a.u.id], a.dev.id); }
    return {};
  };
  H.trans_msg = (req, a) => {
    const { m } = findMsg(a, req.msg_id);
    if (m.ct !== 'a' && !m.aud) fail(E.BAD_INPUT, 'Only voice messages can be turned into text');
    if (bool(req.chk_status) || (m.trans && (m.trans.status === 'q' || m.trans.status === 'c'))) return Object.assign(transView(m), { vsms_limits: vsmsLimits(a.u) });
    const c = countryOf(a.u);
    if (!(c && c.trans) || !a.u.settings.usr_manual_trans) fail(E.DENIED, 'Voice-to-text is not enabled');
    if (a.u.credits < 1) fail(E.NO_CREDITS, 'You do not have enough credits for voice-to-text');
    m.trans = { status: 'q', guid: req.guid || token(), by: a.u.id, text: '', score: 0, act: 0 };
    transcribe(m, a.u.id);
    return Object.assign(transView(m), { vsms_limits: vsmsLimits(a.u) });
  };
  H.trans_msg_rate = (req, a) => {
    const { m } = findMsg(a, req.msg_id);
    if (!m.trans || m.trans.status !== 'c') fail(E.NOT_FOUND, 'This message has no transcript to rate');
    m.trans.rating = num(req.rating);
    return {};
  };
  H.send_email = (req, a) => {
    if (!req.body) fail(E.BAD_INPUT, 'The message is empty');
    S.emails.push({ by: a.u.id, from: req.from_email || '', to: req.receiver_type || '', kind: req.recipient_type || '', body: String(req.body), dt: now() });
    log(`EMAIL from ${req.from_email || a.u.login_id} to ${req.receiver_type || 'support'} (${req.recipient_type || ''}): ${String(req.body).slice(0, 200)}`);
    return {};
  };

  // Blogs and channels
  H.fetch_vobolos = (req, a) => {
    const after = num(req.last_blog_id || req.fetch_after_blog_id), max = num(req.fetch_max_rows) || 100;
    const list = S.posts.filter((p) => p.id > after && a.u.follows.includes(p.by)).slice(0, max);
    return { blog_msgs: list.map(postView), last_blog_id: list.length ? list[list.length - 1].id : after };
  };
  H.fetch_iv_user_vobolos = (req) => {
    const list = S.posts.filter((p) => p.by === num(req.user_id) && p.id > num(req.after_blog_id)).slice(0, num(req.count_limit) || 50);
    return { blog_list: list.map((p) => ({ blog_id: p.id, blogger_id: p.by, blog_type: p.type, blog_data: p.type === 't' ? p.text : '',
      blog_web_data_URI: p.type === 'a' ? url(p.file) : '', blog_duration: p.dur, blog_date_long: p.dt, iv_blog_heard_cnt: p.heard, annotation: p.ann })) };
  };
  H.celebrity_list = (req, a) => ({ celebrity_list: bloggers().filter((b) => b.id !== a.u.id && (!req.country_code || b.country_code === req.country_code)).map((b) => bloggerView(b, a.u.id)) });
  H.follow_unfollow = (req, a) => {
    if (req.follow_unfollow_flag !== 'F' && req.follow_unfollow_flag !== 'U') fail(E.BAD_INPUT, 'Unknown flag');
    follow(a, req.following_user_id, req.follow_unfollow_flag === 'F');
    return {};
  };
  H.fetch_following = (req, a) => ({ following_list: followingList(a.u) });
  H.subscribe = (req, a) => {
    follow(a, req.subscription_service_id, String(req.subscribe_unsubscribe_flag || 'S').toUpperCase() !== 'U');
    return { following_list: followingList(a.u) };
  };
  // The Facebook friends are the other users who connected Facebook here; a user's id stands for the Facebook id,
  // and a user with no screen name is named as a Facebook profile would be, never by a number.
  H.fetch_friends = (req, a) => {
    if (!a.u.fb) fail(E.FB_TOKEN, 'Your Facebook connection is not valid; connect again');
    return { friend_list: users().filter((x) => x.fb && x.id !== a.u.id).map((x) => ({ user_id: x.id, name: x.screen_name || `Facebook user ${x.id}`, iv_user_id: x.id,
      pic_info: JSON.stringify({ url: url(x.pic), is_silhouette: !x.pic }) })) };
  };

  // Address book, blocking
  H.enquire_iv_users = (req, a) => {
    const uid = a.u.id, ids = Array.isArray(req.contact_ids) ? req.contact_ids : [], out = [];
    if (bool(req.is_iv_user_ids)) {
      for (const id of ids) {
        const u = S.users[num(id)] || userByPhone(digits(id));
        if (u) out.push({ contact_id: phoneOf(u) || u.login_id, iv_user_id: u.id, display_name: nameOf(u), pic_uri: url(u.pic) });
      }
      return { iv_contact_ids: out, is_iv_user_ids: true };
    }
    if (bool(req.clear_address_book)) S.books[uid] = {};
    for (const c of ids) {
      const isObj = c && typeof c === 'object';
      const p = remember(uid, isObj ? c.contact_id : c, isObj ? [c.first_name, c.middle_name, c.last_name].filter(Boolean).join(' ') : '', isObj ? { tag: c.name_tag || '' } : {});
      const iv = p && ivContact(p, uid);
      if (iv) out.push(iv);
    }
    return { iv_contact_ids: out, is_iv_user_ids: false };
  };
  H.enquire_phones_ex = (req, a) => {
    const uid = a.u.id;
    if (bool(req.clear_address_book)) S.books[uid] = {};
    const contacts = (req.contacts || []).map((c) => ({ device_contact_id: c.device_contact_id, display_name: c.display_name,
      contact_list: (c.contact_list || []).map((d) => {
        const p = remember(uid, d.contact_id, c.display_name, { dcid: c.device_contact_id });
        const u = p && d.contact_type !== 'e' ? userByPhone(p) : null;
        return { contact_id: d.contact_id, contact_type: d.contact_type, contact_sub_type: d.contact_sub_type, iv_user_id: u ? u.id : 0, vsms_user: !u, pic_uri: u ? url(u.pic) : '' };
      }) }));
    return { contacts: bool(req.upload_only) ? [] : contacts };
  };
  H.update_contacts = (req, a) => {
    const uid = a.u.id, book = bookOf(uid);
    const contacts = (req.contacts || []).map((c) => {
      const del = c.operation === 'd';
      let found = false;
      const list = (c.contact_list || []).map((d) => {
        const p = digits(d.contact_number || d.contact_id);
        if (del || d.operation === 'd') { if (book[p]) { found = true; delete book[p]; } return Object.assign({}, d, { status: 'ok', status_msg: 'Deleted' }); }
        found = true;
        remember(uid, p, c.display_name, { dcid: c.device_contact_id });
        const u = userByPhone(p);
        return Object.assign({}, d, { iv_user_id: u ? u.id : 0, vsms_user: !u, status: 'ok', status_msg: 'Updated' });
      });
      return { device_contact_id: c.device_contact_id, display_name: c.display_name, operation: c.operation, status: 'ok',
        status_msg: del ? (found ? 'Deleted' : 'No contact found') : 'Updated', contact_list: list };
    });
    return { contacts, status_msg: '' };
  };
  H.fetch_contacts = (req, a) => {
    const uid = a.u.id, after = num(req.fetch_after_trno), book = bookOf(uid);
    const contacts = [];
    for (const [p, e] of Object.entries(book)) {
      if (e.trno <= after) continue;
      const u = userByPhone(p);
      if (!u && !e.was) continue;
      const iv = u && !blocked(u.id, a.u) ? u : null;
      contacts.push({ contactId: p, ivUserId: iv ? iv.id : 0, contactType: 'p', contactSubType: '', trDate: cal(iv ? iv.created : now()),
        lastFetchedTrNo: e.trno, display_name: iv ? nameOf(iv) : e.name, pic_uri: iv ? url(iv.pic) : '', user_type: iv ? 'iv' : '' });
    }
    contacts.sort((x, y) => x.lastFetchedTrNo - y.lastFetchedTrNo);
    const out = { contacts, last_trno: Math.max(after, ...contacts.map((c) => c.lastFetchedTrNo)) };
    if (bool(req.group_updates)) Object.assign(out, groupUpdates(uid, num(req.fetch_after_group_trno)), { last_grno: S.seq.gtrno || 0 });
    return out;
  };
  H.block_unblock_users = (req, a) => {
    const list = (S.blocks[a.u.id] = S.blocks[a.u.id] || []);
    for (const c of req.contacts || []) {
      const id = c.contact_type === 'iv' ? String(c.contact_id) : digits(c.contact_id) || String(c.contact_id);
      const i = list.findIndex((b) => b.contact_id === id);
      if (c.operation === 'b' && i < 0) list.push({ block_id: next('block'), contact_id: id, contact_type: c.contact_type || 'tel', dt: now(), dev: a.dev.id });
      else if (c.operation === 'u' && i >= 0) list.splice(i, 1);
      else if (c.operation !== 'b' && c.operation !== 'u') fail(E.BAD_INPUT, 'Unknown operation');
    }
    return {};
  };
  H.fetch_blocked_users = (req, a) => ({ blocked_user_list: (S.blocks[a.u.id] || []).map((b) => ({ block_id: b.block_id, blocked_contact_id: b.contact_id,
    blocked_contact_type: b.contact_type, by_iv_user_id: a.u.id, creation_date: cal(b.dt), from_user_device_id: b.dev, source_app_type: 'ivc' })) });

  // Profile, numbers, greetings
  H.get_profile_info = (req, a) => {
    const u = a.u, m = /^(\d{2})-(\d{2})-(\d{4})$/.exec(u.dob || '');
    const greet = (g) => (g ? JSON.stringify({ uri: url(g.file), media_format: g.fmt }) : '');
    return { user_id: u.id, login_id: u.login_id, screen_name: u.screen_name, email: u.email, gender: u.gender, city: u.city, state: u.state, state_id: u.state_id,
      country_code: u.country_code, date_of_birth: m ? { year: +m[3], month: +m[1] - 1, dayOfMonth: +m[2], hourOfDay: 0, minute: 0, second: 0 } : null,
      address: u.address, primary_contact: phoneOf(u), profile_pic_uri: url(u.pic), profile_pic_path: path(u.pic), thumbnail_profile_pic_uri: url(u.pic),
      is_profile_pic_set: !!u.pic, custom_settings: u.custom_settings, user_contacts: userContacts(u), voicemail: u.voicemail,
      voicemail_verified: Object.values(u.vm).some((v) => v.enabled), vsms_limits: vsmsLimits(u), invite_sms_text: inviteText(u),
      greeting_welcome: greet(u.greetings.welcome), greeting_name: greet(u.greetings.name), fb_post_enabled: u.settings.fb_post_enabled, tw_post_enabled: u.settings.tw_post_enabled };
  };
  H.update_profile_info = (req, a) => {
    const u = a.u;
    if (has(req.pwd) && String(req.pwd) !== '') u.pwd = hashPwd(req.pwd);
    for (const k of ['screen_name', 'email', 'gender', 'city', 'state', 'address', 'voicemail']) if (has(req[k])) u[k] = String(req[k]);
    if (has(req.state_id)) u.state_id = num(req.state_id);
    if (has(req.country_code) && countryBy(req.country_code)) u.country_code = countryBy(req.country_code).country_code;
    if (has(req.date_of_birth)) u.dob = String(req.date_of_birth);
    if (has(req.voicemail_auto)) u.voicemail_auto = bool(req.voicemail_auto);
    if (bool(req.delete_pic)) { u.pic = null; u.pic_ver++; }
    if (u.email && users().some((x) => x.id !== u.id && (x.email || '').toLowerCase() === u.email.toLowerCase())) fail(E.REGISTERED, 'This e-mail address is used by another account');
    push(u.id, { cmd: 'pe', events: '6', mid: now() }, a.dev.id);
    for (const c of u.contacts) if (c.verified) numberChanged(c.contact_id);
    return {};
  };
  H.upload_pic = (req, a, files) => {
    const f = (files || [])[0];
    if (!f || !f.data.length) fail(E.BAD_INPUT, 'The picture is missing');
    const u = a.u;
    if (u.pic) ctx.removeFile(u.pic);
    u.pic_ver++;
    u.pic = ctx.storeFile('pic', `${u.id}_${u.pic_ver}${ext(f.filename, '.jpg')}`, f.data);
    push(u.id, { cmd: 'pe', events: '6', mid: now() }, a.dev.id);
    for (const c of u.contacts) if (c.verified) numberChanged(c.contact_id);
    return {};
  };
  H.update_profile_pic = H.upload_pic;
  H.set_greetings = (req, a, files) => {
    const u = a.u;
    if (bool(req.delete_gr) && u.greetings.welcome) { ctx.removeFile(u.greetings.welcome.file); delete u.greetings.welcome; }
    if (bool(req.delete_nm) && u.greetings.name) { ctx.removeFile(u.greetings.name.file); delete u.greetings.name; }
    for (const f of files || []) {
      const kind = /^name_/.test(f.filename || '') ? 'name' : /^welcome_/.test(f.filename || '') ? 'welcome' : null;
      if (!kind) fail(E.BAD_INPUT, 'Unknown greeting ' + f.filename);
      if (u.greetings[kind]) ctx.removeFile(u.greetings[kind].file);
      u.greetings[kind] = { file: ctx.storeFile('greet', `${u.id}_${kind}_${next('file')}.iv`, f.data), fmt: req.media_format || 'opus', dt: now() };
    }
    return {};
  };
  H.manage_user_contact = (req, a) => {
    const u = a.u, phone = normPhone(req.contact, req.country_code), op = req.operation;
    const c = u.contacts.find((x) => x.contact_id === phone);
    const reply = (extra) => Object.assign({ contact: phone, type: req.contact_type || 'p', user_contacts: userContacts(u) }, extra || {});
    if (op === 'a') {
      if (phone.length < 8) fail(E.BAD_INPUT, 'Please enter a valid phone number');
      const owner = userByPhone(phone);
      if (owner) fail(E.REGISTERED, owner.id === u.id ? 'This number is already on your account' : 'This number is registered to another account');
      const co = countryOfPhone(phone);
      const entry = c || { contact_id: phone, contact_type: 'p', is_primary: false, country_code: co ? co.country_code : '', carrier: '', carrier_country: '', verified: false };
      if (!c) u.contacts.push(entry);
      Object.assign(entry, { code: newCode(), exp: now() + CODE_TTL, tries: 0 });
      sendCode(phone, entry.code, req.send_pin_by === 'obd' ? 'obd' : 'sms');
      return reply();
    }
    if (!c) fail(E.NOT_FOUND, 'This number is not on your account');
    if (op === 'r') {
      if (c.verified) fail(E.BAD_INPUT, 'This number is already verified');
      Object.assign(c, { code: c.code || newCode(), exp: now() + CODE_TTL });
      sendCode(phone, c.code, req.send_pin_by === 'obd' ? 'obd' : 'sms');
      return reply();
    }
    if (op === 'v') {
      if (c.verified) return reply();
      if (now() > c.exp) fail(E.CODE_EXPIRED, 'The code has expired. Please request a new one.');
      if (String(req.validation_code || '').trim() !== c.code) {
        if (++c.tries >= MAX_TRIES) { c.code = null; c.exp = 0; fail(E.CODE_EXPIRED, 'Too many wrong codes. Please request a new one.'); }
        fail(E.WRONG_CODE, 'The code is not correct');
      }
      if (userByPhone(phone)) fail(E.REGISTERED, 'This number is registered to another account');
      Object.assign(c, { verified: true, code: null, exp: 0 });
      numberChanged(phone);
      return reply();
    }
    if (op === 'd') {
      if (c.is_primary) fail(E.DENIED, 'The primary number cannot be removed');
      u.contacts = u.contacts.filter((x) => x !== c);
      delete u.vm[phone];
      if (c.verified) numberChanged(phone);
      return reply();
    }
    if (op === 'u') {
      if (!c.verified) fail(E.DENIED, 'Verify this number first');
      for (const x of u.contacts) x.is_primary = x === c;
      u.login_id = phone;
      if (bool(req.sim_info_set)) { const car = carrierByMccMnc(req.sim_operator); if (car) { c.carrier = car.network_id; c.carrier_country = car.country_code; } }
      delete S.sessions[a.key];
      const key = token();
      S.sessions[key] = { user: u.id, device: a.dev.id, created: now() };
      for (const [k, s] of Object.entries(S.sessions)) if (s.user === u.id && k !== key) { delete S.sessions[k]; const d = S.devices[s.device]; if (d) ctx.pushDevice(d, { cmd: 'pe', events: '9', mid: now() }); }
      return reply({ user_secure_key: key });
    }
    fail(E.BAD_INPUT, 'Unknown operation');
  };
  H.fetch_user_contacts = (req, a) => ({ user_contacts: userContacts(a.u) });

  // Groups
  H.create_group = (req, a, files) => {
    const u = a.u, id = String(100000 + next('group'));
    const g = { id, subject: String(req.group_desc || '').trim() || 'Group', type: num(req.group_type) || 1, creator: u.id, created: now(), updated: now(), dev: a.dev.id,
      pic: null, trno: 0, members: [{ uid: u.id, phone: phoneOf(u), name: nameOf(u), status: 'a', is_owner: true, is_admin: true, is_member: true, is_agent: false }], removed: {} };
    for (const c of req.member_contacts || []) {
      const mb = memberFrom(c);
      if (!g.members.some((x) => (mb.uid && x.uid === mb.uid) || (!mb.uid && x.phone === mb.phone))) g.members.push(mb);
    }
    const f = (files || [])[0];
    if (f && f.data.length) g.pic = ctx.storeFile('grp', `${id}_1${ext(f.filename, '.jpg')}`, f.data);
    S.groups[id] = g;
    touchGroup(g);
    groupEvent(a, g, 'create');
    return { group_id: id };
  };
  H.update_group = (req, a, files) => {
    const u = a.u, g = S.groups[String(req.group_id)];
    if (!g) fail(E.NOT_FOUND, 'No such group');
    if (!activeMember(g, u.id)) fail(E.NOT_MEMBER, 'You are not a member of this group');
    const admin = g.members.some((mb) => mb.uid === u.id && mb.is_admin);
    const affected = [];
    if (has(req.group_desc) && String(req.group_desc).trim()) { if (!admin) fail(E.DENIED, 'Only the group admin can rename the group'); g.subject = String(req.group_desc).trim(); }
    const f = (files || [])[0];
    if (f && f.data.length) { if (g.pic) ctx.removeFile(g.pic); g.pic = ctx.storeFile('grp', `${g.id}_${next('file')}${ext(f.filename, '.jpg')}`, f.data); }
    const events = [];
    for (const up of req.member_updates || []) {
      const type = String(up.type || 'iv'), contact = String(up.contact || '');
      const find = () => g.members.find((mb) => (type === 'iv' ? String(mb.uid) === contact : mb.phone === digits(contact) || (mb.uid && phoneOf(S.users[mb.uid]) === digits(contact))));
      if (up.operation === 'a') {
        if (!admin) fail(E.DENIED, 'Only the group admin can add members');
        const mb = find();
        if (mb && mb.status === 'a') continue;
        const nm = mb || memberFrom({ type, contact });
        Object.assign(nm, { status: 'a', is_member: true });
        if (!mb) g.members.push(nm);
        if (nm.uid) delete g.removed[nm.uid];
        events.push(['joined', nm]);
      } else if (up.operation === 'd' || up.operation === 'l') {
        const mb = find();
        if (!mb || mb.status !== 'a') continue;
        const self = mb.uid === u.id;
        if (up.operation === 'l' && !self) fail(E.DENIED, 'Only the member can leave');
        if (up.operation === 'd' && !self && !admin) fail(E.DENIED, 'Only the group admin can remove members');
        events.push([self ? 'left' : 'deleted', mb]);
        Object.assign(mb, { status: 'l', is_member: false });
        if (mb.uid) affected.push(mb.uid);
        if (mb.is_owner && !g.members.some((x) => x.status === 'a' && x.is_admin)) {
          const heir = g.members.find((x) => x.status === 'a' && x.uid);
          if (heir) heir.is_admin = true;
        }
      } else fail(E.BAD_INPUT, 'Unknown member operation');
    }
    for (const [ev, mb] of events) groupEvent(a, g, ev, mb);
    touchGroup(g, affected);
    for (const uid of affected) g.removed[uid] = g.trno;
    return { group_id: g.id };
  };
  function groupUpdates(uid, after) {
    const gs = groupsOf(uid).filter((g) => g.trno > after);
    return { groups: gs.filter((g) => activeMember(g, uid)).map(groupView), deleted_from_groups: gs.filter((g) => !activeMember(g, uid)).map(groupView),
      last_group_trno: Math.max(after, ...gs.map((g) => g.trno)) };
  }
  H.fetch_group_info = (req, a) => {
    if (bool(req.all_groups)) return { groups: groupsOf(a.u.id).filter((g) => activeMember(g, a.u.id)).map(groupView) };
    const g = S.groups[String(req.group_id)];
    if (!g || !g.members.some((mb) => mb.uid === a.u.id)) fail(E.NOT_FOUND, 'No such group');
    const v = groupView(g);
    if (has(req.fetch_members) && !bool(req.fetch_members)) v.group_user_list = [];
    return activeMember(g, a.u.id) ? { groups: [v] } : { groups: [], deleted_from_groups: [v] };
  };
  H.fetch_group_updates = (req, a) => groupUpdates(a.u.id, num(req.fetch_after_group_trno));

  // Credits and purchases (billing is not verified here, so every purchase stays unpaid)
  H.fetch_purchase_products = (req, a) => {
    const c = countryBy(req.country_code) || countryOf(a.u);
    if (!c) fail(E.NOT_FOUND, 'Unknown country');
    return { product_list: seed.products.filter((p) => has(p.prices[c.country_code])).map((p) => ({ product_id: p.product_id, product_name: p.product_name,
      product_desc: p.product_desc, credits: p.credits, price: p.prices[c.country_code], price_currency: c.currency, country_code: c.country_code, valid_from: '', valid_to: 0 })) };
  };
  H.purchase_credits = (req, a) => {
    const p = seed.products.find((x) => x.product_id === num(req.product_id));
    if (!p) fail(E.NOT_FOUND, 'Unknown product');
    const c = countryBy(req.country_code) || countryOf(a.u) || {};
    const r = req.purchase_app_response || {};
    const rec = { purchase_id: next('purchase'), user: a.u.id, product_id: p.product_id, product_name: p.product_name, credits: a.u.credits, pre_credits: a.u.credits,
      price: p.prices[c.country_code] || 0, price_currency: c.currency || '', dt: now(), source: req.purchase_source || '', token: r.purchaseToken || '', status: 'unpaid' };
    S.purchases.push(rec);
    log(`purchase ${rec.purchase_id} of "${p.product_name}" by ${a.u.id}: no payment confirmed, no credits added`);
    return { rc: 1, purchase_token: rec.token, puchase_id: rec.purchase_id, vsms_limits: vsmsLimits(a.u),
      purchase_response: { consumptionState: 0, developerPayload: r.developerPayload || '', kind: 'androidpublisher#productPurchase', purchaseState: 2, purchaseTimeMillis: num(r.purchaseTime) } };
  };
  H.fetch_purchase_history = (req, a) => {
    const list = S.purchases.filter((x) => x.user === a.u.id && x.purchase_id > num(req.after_purchase_id)).slice(0, num(req.fetch_max_rows) || 100);
    return { last_purchase_id: list.length ? list[list.length - 1].purchase_id : num(req.after_purchase_id),
      purchase_list: list.map((x) => ({ purchase_id: x.purchase_id, iv_user_id: x.user, product_id: x.product_id, product_name: x.product_name, credits: x.credits,
        pre_credits: x.pre_credits, price: x.price, price_currency: x.price_currency, purchase_dt: x.dt, purchase_source: x.source, status: x.status })) };
  };

  // Presence, VoIP
  H.app_status = (req, a) => {
    if (req.status !== 'fg' && req.status !== 'bg') fail(E.BAD_INPUT, 'Unknown status');
    a.dev.status = req.status; a.dev.seen = now();
    const out = { pending_events: a.dev.pending.join(','), mid: a.dev.mid || 0 };
    a.dev.pending = [];
    return out;
  };
  H.fetch_voip_settings = (req, a) => ({ voip_info: { ip: cfg.sip.host, ip2: cfg.sip.host, port: String(cfg.sip.port) },
    user_info: { user_id: a.u.sip.user_id, pwd: a.u.sip.pwd } });

  const OPEN = new Set(['join_user', 'reg_user', 'verify_user', 'sign_in', 'generate_pwd', 'generate_veri_code', 'verify_pwd', 'list_countries',
    'list_states', 'States', 'fetch_system_info', 'iv_install_update', 'list_carriers', 'fetch_settings']);

  async function handle(req, files) {
    const cmd = req && req.cmd;
    const h = cmd && Object.prototype.hasOwnProperty.call(H, cmd) ? H[cmd] : null;
    try {
      if (!h) fail(E.BAD_INPUT, 'Unknown command ' + cmd);
      const a = session(req, !OPEN.has(cmd));
      const out = await h(req, a, files);
      return Object.assign({ status: 'ok' }, out);
    } catch (e) {
      if (!(e instanceof ApiError)) { log(`error in ${cmd}: ${e.stack || e}`); e = new ApiError(E.BAD_INPUT, 'The request could not be handled'); }
      return Object.assign({ status: 'error', error_code: e.code, err_code: e.code, error_reason: e.message }, e.extra || {});
    } finally {
      ctx.save();
    }
  }

  // A request the app published on the chat topic instead of posting it.
  async function handleChat(req) {
    const a = session(req, false);
    if (!a) return;
    const out = await handle(req);
    if ((req.cmd === 'send_text' || req.cmd === 'send_mc') && out.status === 'ok') ctx.pushDevice(a.dev, Object.assign({ cmd: 'ivnew' }, out, { msg_by_this_device: true }));
    if (req.cmd === 'app_status' && out.pending_events) ctx.pushDevice(a.dev, { cmd: 'pe', events: out.pending_events, mid: out.mid });
  }

  // The broker lets a client in when its id names a device with a live session.
  function deviceByClientId(clientId) {
    const m = /^device(\d{12})$/.exec(String(clientId || ''));
    const d = m && S.devices[Number(m[1])];
    return d && Object.values(S.sessions).some((s) => s.device === d.id) ? d : null;
  }
  function takePending(d) { const out = { events: d.pending.join(','), mid: d.mid || now() }; d.pending = []; return out; }

  return { handle, handleChat, deviceByClientId, takePending, connect, wall, commands: Object.keys(H) };
};
