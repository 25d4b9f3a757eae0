'use strict';
// Stand-in for the app's backend server: a small STUN responder for the app's NAT test.
// Binding requests get MAPPED-ADDRESS, plus XOR-MAPPED-ADDRESS for RFC 5389 clients (magic
// cookie) or SOURCE-ADDRESS and CHANGED-ADDRESS for classic RFC 3489 clients. This machine has one
// address, so a CHANGE-REQUEST is answered from the second port (STUN port + 1) on the same address.

const dgram = require('dgram');

const COOKIE = 0x2112a442;

function addrAttr(type, ip, port, xor) {
  const b = Buffer.alloc(12);
  b.writeUInt16BE(type, 0); b.writeUInt16BE(8, 2);
  b.writeUInt8(0, 4); b.writeUInt8(1, 5);
  const o = ip.split('.').reduce((n, x) => ((n << 8) | Number(x)) >>> 0, 0);
  b.writeUInt16BE(xor ? port ^ (COOKIE >>> 16) : port, 6);
  b.writeUInt32BE(xor ? (o ^ COOKIE) >>> 0 : o, 8);
  return b;
}

module.exports = function startStun({ port, publicIp, log }) {
  const main = dgram.createSocket('udp4'), alt = dgram.createSocket('udp4');
  function onMessage(sock, other, otherPort) {
    return (msg, rinfo) => {
      if (msg.length < 20 || msg.readUInt16BE(0) !== 0x0001) return;
      const len = msg.readUInt16BE(2);
      if (20 + len > msg.length) return;
      const modern = msg.readUInt32BE(4) === COOKIE;
      let change = 0;
      for (let off = 20; off + 4 <= 20 + len;) {
        const t = msg.readUInt16BE(off), l = msg.readUInt16BE(off + 2);
        if (t === 0x0003 && l >= 4) change = msg.readUInt32BE(off + 4) & 0x06;
        off += 4 + ((l + 3) & ~3);
      }
      const out = change ? other : sock;
      const outPort = change ? otherPort : sock.address().port;
      const attrs = [addrAttr(0x0001, rinfo.address, rinfo.port, false)];
      if (modern) attrs.push(addrAttr(0x0020, rinfo.address, rinfo.port, true));
      else attrs.push(addrAttr(0x0004, publicIp, outPort, false), addrAttr(0x0005, publicIp, otherPort, false));
      const body = Buffer.concat(attrs), head = Buffer.alloc(20);
      head.writeUInt16BE(0x0101, 0); head.writeUInt16BE(body.length, 2);
      msg.copy(head, 4, 4, 20);
      out.send(Buffer.concat([head, body]), rinfo.port, rinfo.address);
    };
  }
  const bind = (s, p) => new Promise((resolve, reject) => { s.once('error', reject); s.bind(p, '127.0.0.1', resolve); });
  return bind(main, port).then(() => bind(alt, port + 1)).then(() => {
    main.on('message', onMessage(main, alt, port + 1));
    alt.on('message', onMessage(alt, main, port));
    for (const s of [main, alt]) s.on('error', (e) => log(`stun: ${e.message}`));
    return { close: () => { main.close(); alt.close(); } };
  });
};
