// Stand-in for the Floating Brains game server, which runs the game that the desktop shows: players join,
// each moves one cell a tick on a small board in its direction, and a move off the board is a hit.
// Listens on 127.0.0.1 at the port that PORT gives; joins and chat messages are printed here, where the desktop shows them.
const http = require('http');
const { Server } = require('socket.io');

const SIZE = 5;
const STEPS = { z: [0, -1], s: [0, 1], q: [-1, 0], d: [1, 0] };
const server = http.createServer();
const io = new Server(server, { allowEIO3: true });
const players = new Map();

io.on('connection', (socket) => {
  socket.emit('g');
  socket.on('j', () => {
    console.log('join');
    players.set(socket.id, { name: '', w: '-', x: 2, y: 2 });
    socket.emit('u', { id: socket.id });
  });
  socket.on('x', (name) => players.has(socket.id) && (players.get(socket.id).name = name));
  socket.on('m', (w) => players.has(socket.id) && (players.get(socket.id).w = w));
  socket.on('t', (text) => players.has(socket.id) && console.log(`${players.get(socket.id).name}: ${text}`));
  socket.on('disconnect', () => players.delete(socket.id));
});

setInterval(() => {
  if (!players.size) return;
  const hits = [];
  for (const [id, p] of players) {
    const step = STEPS[p.w];
    if (!step) continue;
    const x = p.x + step[0], y = p.y + step[1];
    if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
      p.w = '-';
      hits.push(id);
    } else {
      p.x = x;
      p.y = y;
    }
  }
  io.emit('n', { d: { p: hits }, mv: [...players].map(([id, p]) => ({ id, w: p.w })) });
}, 100);

server.listen(Number(process.env.PORT) || 3000, '127.0.0.1', () => console.log(`listening on ${server.address().port}`));
