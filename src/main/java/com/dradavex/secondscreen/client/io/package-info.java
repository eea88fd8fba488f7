/**
 * Serialisation of the second-screen wire protocol. All numbers are little-endian.
 *
 * <h3>Links</h3>
 * A TCP link (registry or host) begins with the 12-byte VersionHandshake of each side (int 8, int version,
 * int required version): the accepting side sends first, the connecting side answers. Then both sides send
 * frames: int n, then a body of n bytes. A UDP datagram carries one body without the length.
 *
 * <h3>Body</h3>
 * A body is one value, a Packet: byte 0 (Packet's TypeRegistry id), then
 * byte packet type (PacketType ordinal: DATA 0, PING 1, ACK 2, ECHO 3), int channel, int sequence,
 * string device id, string device name, string device type, value message.
 *
 * <h3>Values</h3>
 * A value is a byte tag, then its data: -1 null; -2 boolean (byte 0/1); -3 int; -4 long; -5 float; -6 double;
 * -7 string; -8 byte[] (int n, n bytes); -9 Object[] (int n, n values); a tag of 0 or more is a TypeRegistry id
 * followed by that class's fields. A string is int n (-1 for null), then n bytes of UTF-8.
 *
 * <h3>Messages (their fields, in order)</h3>
 * <ul>
 * <li>Address (1): string hostname, int reliable (TCP) port, int unreliable (UDP) port.</li>
 * <li>Invoke (4): string method, string return method ("" for none), int n, n values (the arguments).</li>
 * <li>Device (7): string name, string id, string type.</li>
 * <li>AckMessage (9): value Address (the sender's; its UDP port counts), value Device.</li>
 * <li>PingMessage (11): value Address.</li>
 * <li>ByteChunk (14): string set id, int total size, int start byte, int chunk size, byte[] buffer (int n, n bytes).</li>
 * <li>RegistryInfo (19): value Device, value Address, string app id, int slot id, short current players.</li>
 * <li>TaggedArray (21): int n, n values.</li>
 * <li>Acceleration (5): float x, y, z.</li>
 * <li>TouchSet (6): int action, int action id, int n, n times (int id, float x, float y).</li>
 * <li>DpadState (24): int x, int y.</li>
 * <li>SliderState (25): float value, int touch id.</li>
 * <li>Parameter (3), Shake (13), Gyro (22), Orientation (23): no fields yet.</li>
 * </ul>
 *
 * <h3>Calls</h3>
 * A call is a DATA packet on channel 3 (MESSAGE) carrying an Invoke; the answer is an Invoke of the return
 * method. Registry: registry.register(RegistryInfo) -> onRegister(boolean); registry.list() ->
 * onList(TaggedArray of RegistryInfo); registry.relay(RegistryInfo host, Invoke) passes the Invoke to the host
 * (connectionFailed(String name) when there is none); registry.update(RegistryInfo) from a host; the registry
 * sends onHostConnected, onHostDisconnected and onHostUpdate(RegistryInfo). Peer link: the host connects to the
 * device's TCP port, handshakes and sends an ACK packet; the device answers a PING packet with the same packet
 * as ECHO.
 */
package com.dradavex.secondscreen.client.io;
