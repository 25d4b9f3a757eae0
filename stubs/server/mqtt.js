'use strict';
// Stand-in for the app's backend server: its MQTT broker. The app subscribes to
// iv/pn/device<12-digit device id> over TLS and publishes requests on the chat topic; the server
// publishes pe / ivnew / ivupd / ivtrans payloads to the device topics. Plain TCP is served too.

const net = require('net');
const tls = require('tls');
const fs = require('fs');

module.exports = async function startMqtt({ cfg, log, api, tlsFiles }) {
  const { Aedes } = await import('aedes');
  const broker = await Aedes.createBroker({ drainTimeout: 30000 });
  const clientId = (d) => 'device' + String(d.id).padStart(12, '0');
  const topicOf = (d) => 'iv/pn/' + clientId(d);

  // A client gets in when its id names a signed-in device, or with the broker account handed out
  // in fetch_settings.
  broker.authenticate = (client, username, password, cb) => {
    const byAccount = username === cfg.mqtt.user && password && password.toString() === cfg.mqtt.password;
    if (api.deviceByClientId(client.id) || byAccount) return cb(null, true);
    const e = new Error('not authorized'); e.returnCode = 5;
    cb(e, null);
  };
  broker.authorizeSubscribe = (client, sub, cb) => cb(null, sub.topic === 'iv/pn/' + client.id ? sub : null);
  broker.authorizePublish = (client, packet, cb) => cb(packet.topic === cfg.mqtt.chatTopic ? null : new Error('clients publish on the chat topic only'));

  broker.on('publish', (packet, client) => {
    if (!client || packet.topic !== cfg.mqtt.chatTopic) return;
    let req;
    try { req = JSON.parse(packet.payload.toString('utf8')); } catch (e) { return log(`mqtt: unreadable request from ${client.id}`); }
    log(`mqtt ${req.cmd} from ${client.id}`);
    api.handleChat(req).catch((e) => log(`mqtt request failed: ${e.stack || e}`));
  });
  const listening = new Set(); // client ids subscribed to their device topic
  broker.on('subscribe', (subs, client) => {
    if (!subs.some((s) => s.topic === 'iv/pn/' + client.id)) return;
    listening.add(client.id);
    const d = api.deviceByClientId(client.id);
    if (d && d.pending.length) publish(d, Object.assign({ cmd: 'pe' }, api.takePending(d)));
  });
  broker.on('unsubscribe', (topics, client) => { if (topics.includes('iv/pn/' + client.id)) listening.delete(client.id); });
  broker.on('clientDisconnect', (client) => listening.delete(client.id));
  broker.on('clientError', (client, e) => log(`mqtt client ${client.id}: ${e.message}`));

  function publish(d, obj) {
    broker.publish({ cmd: 'publish', topic: topicOf(d), payload: Buffer.from(JSON.stringify(obj)), qos: 0, retain: false, dup: false }, () => {});
  }
  // Sends to a connected device; a device that is away keeps the push-action ids to fetch later
  // (handed over in app_status and when it subscribes again).
  function pushDevice(d, obj) {
    if (listening.has(clientId(d))) { publish(d, obj); return true; }
    const ids = obj.cmd === 'pe' ? String(obj.events || '') : obj.cmd === 'ivnew' ? '2' : '5';
    for (const id of ids.split(',').filter(Boolean)) if (!d.pending.includes(id)) d.pending.push(id);
    d.mid = obj.mid || Date.now();
    return false;
  }
  function dropDevice(d) { const c = broker.clients[clientId(d)]; if (c) c.close(); }
  function dropAll() { for (const c of Object.values(broker.clients)) c.close(); }

  const listen = (srv, port) => new Promise((resolve, reject) => { srv.once('error', reject); srv.listen(port, '127.0.0.1', resolve); });
  const servers = [net.createServer(broker.handle)];
  await listen(servers[0], cfg.mqtt.port);
  if (tlsFiles) {
    servers.push(tls.createServer({ key: fs.readFileSync(tlsFiles.key), cert: fs.readFileSync(tlsFiles.cert) }, broker.handle));
    await listen(servers[1], cfg.mqtt.tlsPort);
  }
  return { pushDevice, dropDevice, dropAll, close: () => { for (const s of servers) s.close(); broker.close(); } };
};
