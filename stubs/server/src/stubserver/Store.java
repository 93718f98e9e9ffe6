// Stand-in of the app's HTTP API server for local runs and tests: the in-memory state, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/** All server state. Field names of the model classes are the JSON keys the app reads. Times are unix seconds. */
public class Store {
	public static class Region { public int pid; public String pname, ppronounce; public int isprovince; public List<City> subcities = new ArrayList<>(); }
	public static class City { public int cid; public String cname; public City() {} public City(int cid, String cname) { this.cid = cid; this.cname = cname; } }
	public static class Ad { public String adurl; public long overtime; public int showtime; }
	public static class Location { public int pid, cid, isprovince; public String pname, cname; }
	public static class Item { public String pid, itemname, avatar; public List<SubItem> subitems = new ArrayList<>(); }
	public static class SubItem { public String spid, itemname, detailurl; }
	public static class Hospital { public String hid, name, avatar, qualification, address, contactor, tel, introduce;
		public List<String> introduceurls = new ArrayList<>(); public int pid, cid; public List<String> spids = new ArrayList<>(); }
	public static class Doctor { public String did, hid, name, avatar, qualification, desc; public int type; }
	public static class Site { public String name, pname, cname, sitestr, code, phone; }
	public static class User { public String uid, nick, avatar, province, city, invitetip, idcard, bankname, bankno, realname, phone, title;
		public int sex, is_verify, points; public long birth, invitecode; public double surplus; public Site site;
		public String parentuid, wxcode, qqopenid, weibouid; public long createtime, enteropinion;
		/** The last comment / notice id seen (entercomments / enternotice); newer ids raise the new-message flags. */
		public long entercomments, enternotice; }
	/** A case (isfirst 1), a topic (isfirst 0) or an ad row (objtype 3/4/5). */
	public static class Post { public String tid, uid, title, content, hid, did, adurl, redirecturl, description;
		public List<String> pids = new ArrayList<>(), spids = new ArrayList<>(), imgs = new ArrayList<>();
		public long createtime; public int isfirst, objtype, isreturn, viewcount; public double orderprice, itemprice; }
	/** ptcid: the comment this one replies to, "" for a comment on the post itself. */
	public static class Comment { public String tcid, tid, uid, content, ptcid = ""; public long createtime; }
	public static class HospitalComment { public String hcid, hid, uid, content, oid; public int degree; public long createtime; }
	public static class Goods { public String aid, title, hid, did, banner, activityurl, itemdes, itempid, spid;
		public double curprice, origprice; public int ordercount, iflineup; public long createtime; }
	public static class Notice { public String nid, uid = "", title, content; public int type; public long createtime; }
	public static class Share { public String shareUrl, sharePicUrl, shareText, shareTitle; }
	public static class SubExhibition { public String subeid; public long starttime, endtime; }
	public static class Exhibition { public String eid, name, imgurl, signupurl; public long starttime, endtime; public Share shareInfo;
		public List<SubExhibition> subs = new ArrayList<>(); public List<String> prizeids = new ArrayList<>(); }
	/** type 6 prize, 7 product coupon, 8 product from goods (aid), 9 points, 10 nothing. */
	public static class Prize { public String prizeid, name, img, hname, redirecturl, aid; public int type, points, weight = 1; public double curprice, oriprice; }
	public static class Award { public String awardid, uid, prizeid, name, img, hname, redirecturl, eid = "", aid; public int type, awardsource;
		public double curprice, oriprice; public long createtime, expiretime; public boolean claimed; public Site site; }
	public static class Order { public String oid, uid, hid, hospitalname, hospitalavadar, pnames = "", spnames = "", product_id = "", product_title, product_url,
			content, name, phone, tid, topic_id, cancelreason, lineupcode; public List<Map<String, String>> pitems = new ArrayList<>(), spitems = new ArrayList<>();
		public double product_curprice, product_origprice, orderprice, origprice, prepayprice; public int lineup_status = 1, cancancel = 1, iflineup = 1, degree;
		public long createtime; }
	public static class QueueEntry { public String qid, uid, oid; public double price; public int issurplus; public long createtime; public boolean exchanged; }
	public static class CashRecord { public String uid; public double price; public long returntime; }
	/** type 21 = the user's message, 23 = the service's reply. */
	public static class Feedback { public String fid, uid, content; public int type; public long createtime; }

	// seeded data
	public int latestVersionCode = 15;
	public boolean forceUpdate;
	public String updateUrl, awardRulesUrl, queueNotice, serviceNick, serviceAvatar;
	public Ad ad = new Ad();
	public Location location;
	public List<Region> regions = new ArrayList<>();
	public List<Item> items = new ArrayList<>();
	public List<Hospital> hospitals = new ArrayList<>();
	public List<Doctor> doctors = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<HospitalComment> hospitalComments = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public List<Map<String, String>> banners = new ArrayList<>(), homeads = new ArrayList<>(), noticeBoard = new ArrayList<>();
	public List<Exhibition> exhibitions = new ArrayList<>();
	public List<Prize> shakePrizes = new ArrayList<>();
	public List<String> banks = new ArrayList<>(), inviteMsgs = new ArrayList<>();
	public int dailyShakeLimit = 3, awardValidDays = 30, invitePoints = 10;
	/** tid -> uids who liked it; eid -> uids signed up. */
	public Map<String, Set<String>> thumbsups = new HashMap<>(), signups = new HashMap<>();

	// state built at run time
	public List<Award> awards = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<QueueEntry> queue = new ArrayList<>();
	public List<CashRecord> cashRecords = new ArrayList<>();
	public List<Feedback> feedback = new ArrayList<>();
	public List<Map<String, String>> reports = new ArrayList<>(), verifications = new ArrayList<>(), payments = new ArrayList<>();
	/** device id (register param e) -> token; token -> uid of the logged-in user; phone -> last sms code issued. */
	public Map<String, String> deviceTokens = new HashMap<>(), sessions = new HashMap<>(), smsCodes = new HashMap<>();
	/** device id -> last register params; token -> setdevicetoken params; token -> last locate params. */
	public Map<String, Map<String, String>> devices = new HashMap<>(), pushTokens = new HashMap<>(), locates = new HashMap<>();
	/** subeid -> uids who shook in that session; uid + ":" + day -> general shakes that day. */
	public Map<String, Set<String>> exShakes = new HashMap<>();
	public Map<String, Integer> shakeCounts = new HashMap<>();
	/** Uploaded images by name, served under /img/. */
	public Map<String, byte[]> uploads = new HashMap<>();
	public boolean queueClosed;
	public transient Random random = new Random();
	public long seq = 10000;

	public synchronized String nextId() { return String.valueOf(++seq); }

	public static long now() { return System.currentTimeMillis() / 1000; }

	/** Loads the seed (class path "/seed.json", else stubs/server/data/seed.json); "{base}" becomes baseUrl; small times are offsets from now. */
	public static Store load(String baseUrl) {
		String text;
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.json")), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not found", e);
		}
		Store s = new Gson().fromJson(text.replace("{base}", baseUrl), Store.class);
		long now = now();
		for (Post p : s.posts) p.createtime = t(p.createtime, now);
		for (Comment c : s.comments) c.createtime = t(c.createtime, now);
		for (HospitalComment c : s.hospitalComments) c.createtime = t(c.createtime, now);
		for (Goods g : s.goods) g.createtime = t(g.createtime, now);
		for (Notice n : s.notices) n.createtime = t(n.createtime, now);
		for (User u : s.users) u.createtime = t(u.createtime, now);
		for (Exhibition e : s.exhibitions) {
			e.starttime = t(e.starttime, now); e.endtime = t(e.endtime, now);
			for (SubExhibition x : e.subs) { x.starttime = t(x.starttime, now); x.endtime = t(x.endtime, now); }
		}
		s.ad.overtime = t(s.ad.overtime, now);
		return s;
	}

	/** Seed times below 10^9 seconds are offsets from now (negative = ago). */
	private static long t(long v, long now) { return Math.abs(v) < 1000000000L ? now + v : v; }

	// look-ups
	public User user(String uid) { for (User u : users) if (u.uid.equals(uid)) return u; return null; }
	public Post post(String tid) { for (Post p : posts) if (p.tid.equals(tid)) return p; return null; }
	public Hospital hospital(String hid) { for (Hospital h : hospitals) if (h.hid.equals(hid)) return h; return null; }
	public Doctor doctor(String did) { for (Doctor d : doctors) if (d.did.equals(did)) return d; return null; }
	public Goods goods(String aid) { for (Goods g : goods) if (g.aid.equals(aid)) return g; return null; }
	public Comment comment(String tcid) { for (Comment c : comments) if (c.tcid.equals(tcid)) return c; return null; }
	public Order order(String oid) { for (Order o : orders) if (o.oid.equals(oid)) return o; return null; }
	public Exhibition exhibition(String eid) { for (Exhibition e : exhibitions) if (e.eid.equals(eid)) return e; return null; }
	public Prize prize(String id) { for (Prize p : shakePrizes) if (p.prizeid.equals(id)) return p; return null; }
	public String itemName(String pid) { for (Item i : items) if (i.pid.equals(pid)) return i.itemname; return ""; }
	public String subItemName(String spid) { for (Item i : items) for (SubItem s : i.subitems) if (s.spid.equals(spid)) return s.itemname; return ""; }
	public Region region(int pid) { for (Region r : regions) if (r.pid == pid) return r; return null; }
	public String cityName(int cid) { for (Region r : regions) for (City c : r.subcities) if (c.cid == cid) return c.cname; return ""; }

	/** Creates a user with the next uid, a fresh invite code and default profile. */
	public User newUser(String nick) {
		User u = new User();
		u.uid = nextId(); u.nick = nick; u.avatar = ""; u.province = ""; u.city = ""; u.invitetip = "邀请好友得积分";
		u.idcard = ""; u.bankname = ""; u.bankno = ""; u.realname = ""; u.phone = ""; u.title = "";
		long max = 880000; for (User x : users) max = Math.max(max, x.invitecode);
		u.invitecode = max + 1; u.createtime = now();
		users.add(u);
		return u;
	}
}
