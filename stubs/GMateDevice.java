// Stand-in for the portable hotspot device (not the device's firmware): it speaks the app's framed
// stack on 9015, takes a firmware push on 9018 and serves its log on 9019, all from the state in a
// properties file. Run: java stubs/GMateDevice.java [propertiesFile]   (host: -Dgmate.host, default
// 127.0.0.1). Lines on stdin push reports: battery N | charging 0|1 | signal SIM N | pin | heartbeat
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

public class GMateDevice {
	static final int PORT_MMI = 1;
	static final int PIN_TRIES_AFTER_PUK = 3;
	static final Object lock = new Object(); // guards the state and the stack connection

	// state (see gmate-device.properties)
	static Properties props = new Properties();
	static int battery, charging, networkType, wifiClients, mcc, pinTries, pukTries, refuseUpgrade;
	static int[] simType, simNetworkId, simSignal, simNetId;
	static String[] simOperator, simName, simNumber;
	static String ssid, wifiPassword, apn, apnUser, apnPassword, sn, v76, v52, account, adminPassword;
	static String simLock, simPin, simPuk, logText, firmwareFile;
	static int apnType, voiceVersion, configVersion, otaNew;

	// stack connection
	static OutputStream stackOut;
	static int txSeq;
	static boolean mmiBound;
	// firmware push
	static long fwCount;
	static boolean fwRestart;

	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : defaultProperties();
		try (Reader r = Files.newBufferedReader(Path.of(path), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		loadState();
		InetAddress host = InetAddress.getByName(System.getProperty("gmate.host", "127.0.0.1"));
		serve(new ServerSocket(9015, 5, host), GMateDevice::stack);
		serve(new ServerSocket(9018, 5, host), GMateDevice::firmware);
		serve(new ServerSocket(9019, 5, host), GMateDevice::log);
		out("ready");
		console();
	}

	static String defaultProperties() {
		String src = System.getProperty("jdk.launcher.sourcefile");
		if (src != null) {
			return Path.of(src).toAbsolutePath().resolveSibling("gmate-device.properties").toString();
		}
		return "stubs/gmate-device.properties";
	}

	static String str(String key, String def) {
		return props.getProperty(key, def);
	}

	static int num(String key, int def) {
		return Integer.parseInt(str(key, "" + def).trim());
	}

	static void loadState() {
		battery = num("battery", 80);
		charging = num("charging", 0);
		int n = num("sim.count", 1);
		simType = new int[n];
		simNetworkId = new int[n];
		simSignal = new int[n];
		simNetId = new int[n];
		simOperator = new String[n];
		simName = new String[n];
		simNumber = new String[n];
		for (int i = 0; i < n; i++) {
			String k = "sim." + i + ".";
			simType[i] = num(k + "type", 0);
			simNetworkId[i] = num(k + "networkId", i + 1);
			simSignal[i] = num(k + "signal", 0);
			simNetId[i] = num(k + "netId", 0);
			simOperator[i] = str(k + "operator", "");
			simName[i] = str(k + "name", "");
			simNumber[i] = str(k + "number", "");
		}
		networkType = num("network.type", 3);
		wifiClients = num("wifi.clients", 0);
		ssid = str("wifi.ssid", "");
		wifiPassword = str("wifi.password", "");
		apn = str("apn.apn", "");
		apnType = num("apn.type", 0);
		apnUser = str("apn.user", "");
		apnPassword = str("apn.password", "");
		sn = str("sn", "");
		v76 = str("version.v76", "3.4.9.0");
		v52 = str("version.v52", "");
		account = str("account.name", "");
		mcc = num("account.mcc", 0);
		adminPassword = str("admin.password", "");
		simLock = str("sim.lock", "none");
		simPin = str("sim.pin", "");
		simPuk = str("sim.puk", "");
		pinTries = num("sim.pinTries", 3);
		pukTries = num("sim.pukTries", 10);
		if (simLock.equals("pin") && pinTries == 0) {
			simLock = "puk";
		}
		voiceVersion = num("stack.voice", 1);
		configVersion = num("stack.config", 1);
		otaNew = num("stack.ota", 1);
		logText = str("log.text", "");
		firmwareFile = str("firmware.file", "/tmp/gmate-firmware.bin");
		refuseUpgrade = num("upgrade.refuse", 0);
	}

	static void out(String line) {
		System.out.println(line);
	}

	interface Conn {
		void run(Socket s) throws IOException;
	}

	/** One connection at a time per port; accepts again once it ends. */
	static void serve(ServerSocket ss, Conn conn) {
		new Thread(() -> {
			while (true) {
				try (Socket s = ss.accept()) {
					out("connected " + ss.getLocalPort());
					conn.run(s);
				} catch (IOException e) {
					out("port " + ss.getLocalPort() + ": " + e);
				}
				out("disconnected " + ss.getLocalPort());
			}
		}).start();
	}

	// ---- 9015: framed stack ----

	static void stack(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		synchronized (lock) {
			stackOut = s.getOutputStream();
			txSeq = 0;
			mmiBound = false;
		}
		int lastSeq = 0;
		try {
			while (true) {
				int type = in.readUnsignedByte();
				int headLen = type == 0x11 || type == 0x15 ? 9 : type == 0x12 ? 7 : type == 0x13 ? 4 : 0;
				if (headLen == 0) {
					out("skip byte " + type);
					continue;
				}
				byte[] h = new byte[headLen];
				h[0] = (byte) type;
				in.readFully(h, 1, headLen - 1);
				if (xor(h, headLen - 1) != h[headLen - 1]) {
					out("bad header checksum, type " + type);
					continue;
				}
				if (type == 0x13) {
					continue;
				}
				int port = h[1] & 0xFF, cmd = u16(h, 2), len = u16(h, 4);
				byte[] payload = new byte[len];
				in.readFully(payload);
				if (type == 0x15) {
					out("skip encrypted frame port " + port);
					continue;
				}
				if (type == 0x11) {
					int seq = u16(h, 6);
					if (seq != 0 && seq == lastSeq) {
						out("drop duplicate seq " + seq);
						continue;
					}
					lastSeq = seq;
				}
				synchronized (lock) {
					out("rx " + cmd + " port " + port + " len " + len);
					try {
						handle(port, cmd, new R(payload));
					} catch (RuntimeException e) {
						out("bad payload for " + cmd + ": " + e);
					}
				}
			}
		} catch (EOFException e) {
			// the app closed
		} finally {
			synchronized (lock) {
				stackOut = null;
				mmiBound = false;
			}
		}
	}

	static int u16(byte[] b, int off) {
		return (b[off] & 0xFF) << 8 | b[off + 1] & 0xFF;
	}

	static byte xor(byte[] b, int n) {
		byte x = 0;
		for (int i = 0; i < n; i++) {
			x ^= b[i];
		}
		return x;
	}

	/** A reliable frame (0x11) with the next sequence number; the app never acks it. */
	static void send(int port, int cmd, W w) {
		byte[] p = w == null ? new byte[0] : w.b.toByteArray();
		if (stackOut == null) {
			out("not connected, dropped " + cmd);
			return;
		}
		txSeq = (txSeq + 1) & 0xFFFF;
		byte[] f = new byte[9 + p.length];
		f[0] = 0x11;
		f[1] = (byte) port;
		f[2] = (byte) (cmd >> 8);
		f[3] = (byte) cmd;
		f[4] = (byte) (p.length >> 8);
		f[5] = (byte) p.length;
		f[6] = (byte) (txSeq >> 8);
		f[7] = (byte) txSeq;
		f[8] = xor(f, 8);
		System.arraycopy(p, 0, f, 9, p.length);
		try {
			stackOut.write(f);
			stackOut.flush();
			out("tx " + cmd + " port " + port + " len " + p.length);
		} catch (IOException e) {
			out("write failed for " + cmd + ": " + e);
		}
	}

	static void handle(int port, int cmd, R r) {
		switch (cmd) {
		case 257: // hello
			send(port, 257, new W().bytes("hello".getBytes(StandardCharsets.US_ASCII)));
			break;
		case 307:
			send(port, 308, new W().u8(voiceVersion).u8(configVersion).u8(otaNew));
			break;
		case 258: { // bind request: only the MMI service on port 1 exists
			int svc = r.u16(), p = r.u8();
			if (svc == 1 && p == PORT_MMI) {
				send(port, 259, new W().u16(svc).u8(p));
			} else {
				send(port, 261, new W().u16(svc).u8(p).u8(1));
			}
			break;
		}
		case 260: // bind ack
			r.u16();
			if (r.u8() == PORT_MMI) {
				mmiBound = true;
				askSimCode();
			}
			break;
		case 309:
			send(port, 310, new W().u8(checkAccount(r)));
			break;
		case 525: {
			W w = new W().u8(simType.length);
			for (int t : simType) {
				w.u8(t);
			}
			send(port, 526, w);
			break;
		}
		case 529: {
			int i = sim(r);
			send(port, 530, new W().u8(i).u8(simNetworkId[i]));
			break;
		}
		case 520: {
			int i = sim(r);
			send(port, 521, new W().u8(simNetworkId[i]).u8(signal(i)));
			break;
		}
		case 531: {
			int i = sim(r);
			boolean off = locked(i);
			send(port, 532, new W().u8(i).u16(off ? 0 : simNetId[i]).ls(off ? "" : simOperator[i]));
			break;
		}
		case 535: {
			int i = sim(r);
			boolean off = locked(i);
			send(port, 536, new W().u8(i).ls((off ? "" : simName[i]).getBytes(StandardCharsets.UTF_16BE))
					.ls((off ? "" : simNumber[i]).getBytes(StandardCharsets.UTF_16BE)));
			break;
		}
		case 513:
			send(port, 514, new W().u8(charging));
			break;
		case 515:
			send(port, 516, new W().u8(battery));
			break;
		case 2049: { // set time (GMT)
			int y = r.u16(), mo = r.u8(), d = r.u8(), h = r.u8(), mi = r.u8(), s = r.u8();
			boolean ok = y >= 2000 && mo >= 1 && mo <= 12 && d >= 1 && d <= 31 && h < 24 && mi < 60 && s < 60;
			send(port, 2050, new W().u8(ok ? 1 : 0));
			break;
		}
		case 604:
			send(port, 605, new W().u8(networkType));
			break;
		case 608:
			send(port, 609, new W().u8(wifiClients));
			break;
		case 600:
			send(port, 601, new W().ls(ssid).ls(wifiPassword));
			break;
		case 602: {
			String newSsid = r.ls(), newPassword = r.ls();
			int ssidBytes = newSsid.getBytes(StandardCharsets.UTF_8).length;
			if (ssidBytes == 0 || ssidBytes > 32 || newPassword.length() < 8 || newPassword.length() > 63) {
				send(port, 603, new W().u8(0));
			} else {
				ssid = newSsid;
				wifiPassword = newPassword;
				send(port, 603, new W().u8(1).ls(ssid).ls(wifiPassword));
			}
			break;
		}
		case 3601:
			send(port, 3599, new W().ls(account).u16(mcc));
			break;
		case 612:
			send(port, 613, new W().ls(sn).ls(v76).ls(v52));
			break;
		case 8259:
			send(port, 8260, new W().ls(sn.getBytes(StandardCharsets.US_ASCII)));
			break;
		case 1550:
			if (apn.isEmpty()) {
				send(port, 1552, null);
			} else {
				send(port, 1551, new W().ls(apn).u8(apnType).ls(apnUser).ls(apnPassword));
			}
			break;
		case 1553: {
			String newApn = r.ls();
			int newType = r.u8();
			String newUser = r.ls(), newPassword = r.ls();
			if (newApn.isEmpty()) {
				send(port, 1554, new W().u8(0));
			} else {
				apn = newApn;
				apnType = newType;
				apnUser = newUser;
				apnPassword = newPassword;
				send(port, 1554, new W().u8(1));
			}
			break;
		}
		case 3856: {
			int len = logText.getBytes(StandardCharsets.UTF_8).length;
			send(port, 3857, len > 0 ? new W().u8(1).u32(len) : new W().u8(0));
			break;
		}
		case 3841: // file move begin: 0 = go, push on 9018
			r.u8();
			if (refuseUpgrade == 0) {
				fwRestart = true;
			}
			send(port, 3842, new W().u8(refuseUpgrade));
			break;
		case 3843: { // file move end, no answer
			int type = r.u8();
			long len = r.u32();
			int end = r.u8();
			out("firmware end type " + type + " len " + len + " end " + end + ": received " + fwCount
					+ (fwCount == len ? " (match)" : " (MISMATCH)"));
			break;
		}
		case 574:
			simCode(r.ls(), r.ls());
			break;
		case 767: // the app's heartbeat answer; answering it again would ping-pong forever
		case 614: // reset master: the app closes next
		case 308: // the app's stack versions
		case 3600: // VSIM query: the app has no handler for an answer
		default:
			break;
		}
	}

	static int sim(R r) {
		int i = r.u8();
		if (i >= simType.length) {
			throw new IllegalArgumentException("no SIM " + i);
		}
		return i;
	}

	/** The SIM lock applies to physical cards (type 0). */
	static boolean locked(int i) {
		return !simLock.equals("none") && simType[i] == 0;
	}

	static int signal(int i) {
		return locked(i) ? 0 : simSignal[i];
	}

	/** 309: [1][Ls name][Ls password] for admin, or [2] and [Ls name] per account name (none: 6). */
	static int checkAccount(R r) {
		int kind = r.u8();
		if (kind == 1) {
			String name = r.ls(), password = r.ls();
			return name.equalsIgnoreCase("admin") && password.equals(adminPassword) ? 1 : 2;
		}
		if (kind == 2) {
			boolean named = false; // an app with no stored names sends empty ones: undefined (6)
			while (r.left() > 0) {
				String name = r.ls();
				if (!name.isEmpty() && name.equals(account)) {
					return 4;
				}
				named |= !name.isEmpty();
			}
			return named ? 5 : 6;
		}
		return 6;
	}

	/** Asks for the PIN (572) or PUK (573) while the SIM is locked and port 1 is bound. */
	static void askSimCode() {
		if (!mmiBound) {
			return;
		}
		if (simLock.equals("pin")) {
			send(PORT_MMI, 572, new W().u8(pinTries));
		} else if (simLock.equals("puk")) {
			send(PORT_MMI, 573, new W().u8(pukTries));
		}
	}

	/** 574 [Ls pin][Ls puk]: with a PUK, the pin field carries the new PIN. */
	static void simCode(String pin, String puk) {
		if (simLock.equals("pin")) {
			if (pin.equals(simPin)) {
				unlock();
				return;
			}
			pinTries = Math.max(pinTries - 1, 0);
			if (pinTries == 0) {
				simLock = "puk";
			}
		} else if (simLock.equals("puk")) {
			if (pukTries > 0 && puk.equals(simPuk) && !pin.isEmpty()) {
				simPin = pin;
				unlock();
				return;
			}
			pukTries = Math.max(pukTries - 1, 0);
		}
		askSimCode();
	}

	/**
	 * Stops asking: reports 572 with 0 tries (no PIN wanted; the app closes its dialog on a count
	 * of 0) and the SIMs again, so the app queries them anew.
	 */
	static void unlock() {
		simLock = "none";
		pinTries = PIN_TRIES_AFTER_PUK;
		out("SIM unlocked, PIN " + simPin);
		send(PORT_MMI, 572, new W().u8(0));
		handle(PORT_MMI, 525, new R(new byte[0]));
	}

	// ---- 9018: firmware push ----

	static void firmware(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		try (FileChannel ch = FileChannel.open(Path.of(firmwareFile), StandardOpenOption.CREATE,
				StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
			synchronized (lock) {
				fwCount = 0;
				fwRestart = false;
			}
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				synchronized (lock) {
					if (fwRestart) { // a new transfer on the same connection
						ch.truncate(0);
						ch.position(0);
						fwCount = 0;
						fwRestart = false;
					}
					ch.write(ByteBuffer.wrap(buf, 0, n));
					fwCount += n;
				}
			}
			out("firmware stored " + fwCount + " bytes in " + firmwareFile);
		}
	}

	// ---- 9019: log ----

	/** Sends the log in chunks, each answered by the app with its byte count in ASCII. */
	static void log(Socket s) throws IOException {
		byte[] text;
		synchronized (lock) {
			text = logText.getBytes(StandardCharsets.UTF_8);
		}
		InputStream in = s.getInputStream();
		OutputStream o = s.getOutputStream();
		for (int off = 0; off < text.length; ) {
			int n = Math.min(1024, text.length - off);
			o.write(text, off, n);
			o.flush();
			StringBuilder acks = new StringBuilder();
			byte[] b = new byte[64];
			while (!sums(acks, 0, n)) { // the app may answer one chunk in parts: "500" "524"
				int k = in.read(b);
				if (k < 0) {
					throw new EOFException("app closed after " + off + " bytes");
				}
				acks.append(new String(b, 0, k, StandardCharsets.US_ASCII));
			}
			off += n;
		}
		out("log sent " + text.length + " bytes");
		// stay open: a close would make the app connect again and fetch the log once more
		while (in.read() >= 0) {
		}
	}

	/** Whether the digits from i on split into counts adding up to n. */
	static boolean sums(CharSequence s, int i, int n) {
		if (i == s.length()) {
			return n == 0;
		}
		if (s.charAt(i) == '0') {
			return false;
		}
		int v = 0;
		for (int j = i; j < s.length() && Character.isDigit(s.charAt(j)) && v <= n; j++) {
			v = v * 10 + s.charAt(j) - '0';
			if (v <= n && sums(s, j + 1, n - v)) {
				return true;
			}
		}
		return false;
	}

	// ---- stdin: pushed reports ----

	static void console() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = br.readLine()) != null; ) {
			String[] a = line.trim().split("\\s+");
			synchronized (lock) {
				try {
					switch (a[0]) {
					case "battery":
						battery = Integer.parseInt(a[1]);
						send(PORT_MMI, 516, new W().u8(battery));
						break;
					case "charging":
						charging = Integer.parseInt(a[1]);
						send(PORT_MMI, 514, new W().u8(charging));
						break;
					case "signal": {
						int i = Integer.parseInt(a[1]);
						simSignal[i] = Integer.parseInt(a[2]);
						send(PORT_MMI, 521, new W().u8(simNetworkId[i]).u8(signal(i)));
						break;
					}
					case "pin":
						simLock = pinTries > 0 ? "pin" : "puk";
						askSimCode();
						break;
					case "heartbeat":
						send(PORT_MMI, 767, null);
						break;
					case "":
						break;
					default:
						out("commands: battery N | charging 0|1 | signal SIM N | pin | heartbeat");
					}
				} catch (RuntimeException e) {
					out("bad command: " + line);
				}
			}
		}
	}

	/** Big-endian payload reader: u8, u16, u32 unsigned; Ls = u8 length + bytes. */
	static class R {
		final byte[] b;
		int off;

		R(byte[] b) {
			this.b = b;
		}

		int left() {
			return b.length - off;
		}

		int u8() {
			return b[off++] & 0xFF; // past the end: an exception, logged as a bad payload
		}

		int u16() {
			return u8() << 8 | u8();
		}

		long u32() {
			return (long) u16() << 16 | u16();
		}

		String ls() {
			int n = u8();
			String v = new String(b, off, n, StandardCharsets.UTF_8);
			off += n;
			return v;
		}
	}

	/** Big-endian payload writer. */
	static class W {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		W u8(int v) {
			b.write(v);
			return this;
		}

		W u16(int v) {
			return u8(v >> 8).u8(v);
		}

		W u32(long v) {
			return u16((int) (v >> 16)).u16((int) v);
		}

		W bytes(byte[] v) {
			b.write(v, 0, v.length);
			return this;
		}

		W ls(byte[] v) {
			int n = Math.min(v.length, 255);
			u8(n);
			b.write(v, 0, n);
			return this;
		}

		W ls(String v) {
			return ls(v.getBytes(StandardCharsets.UTF_8));
		}
	}
}
