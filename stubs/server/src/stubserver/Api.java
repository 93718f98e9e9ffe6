// Stand-in of the app's HTTP API server for local runs and tests: one method per endpoint, working on the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stubserver.Store.*;
import stubserver.StubServer.ApiError;

import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/** Endpoints by path. Each returns the "data" of the answer or throws ApiError. */
class Api {
	/**
	 * The shared store behind every endpoint. Each method reads and changes its lists and maps in
	 * place, so a change made by one call is seen by the next call at once.
	 */
	private final Store s;
	/**
	 * Prefix for every URL this class builds: uploaded avatars (base + "img/" + name), sale pages
	 * (base + "sale/" + aid) and the share pages. The paths are appended with no separator, so the
	 * base must end with "/" for them to form paths.
	 */
	private final String base;

	Api(Store store, String baseUrl) { s = store; base = baseUrl; }

	/**
	 * p holds the form fields as strings and files holds the uploaded parts by field name. Some
	 * cases answer inline from the store or compute a small map here. A path with no case throws
	 * ApiError 404.
	 */
	Object call(String path, Map<String, String> p, Map<String, byte[]> files) {
		switch (path) {
			// start, login, profile
			case "register": return register(p);
			case "setdevicetoken": return setdevicetoken(p);
			case "sendmsgcode": return sendmsgcode(p);
			case "phonelogin": return phonelogin(p);
			// The three social logins share socialLogin. The second argument names the field that
			// identifies the account: WeChat's code, QQ's openid, Weibo's weibouid. The third
			// argument picks the User field that is matched and filled.
			case "weixinlogin": return socialLogin(p, "code", "wx");
			case "qqlogin": return socialLogin(p, "openid", "qq");
			case "weibologin": return socialLogin(p, "weibouid", "weibo");
			// me(p) throws error 111 when the token has no session, so myinfo also tells the
			// client whether it is still logged in.
			case "myinfo": return userInfo(me(p));
			case "logout": return logout(p);
			case "inputuserinfo": return inputuserinfo(p);
			case "modifyavatar": return modifyavatar(p, files);
			case "saveusersiteinfo": return saveusersiteinfo(p);
			// places and catalogue
			case "location": return s.location;
			case "locate": return locate(p);
			case "regioninfo": return s.regions;
			case "hospitalregion": return hospitalregion();
			case "items": return s.items;
			case "items2": return items2(p);
			case "hospitals": return hospitals(p);
			case "hospitaldetail": return hospitaldetail(p);
			// First posts (isfirst 1) of one hospital, newest first, paged by createtime. A post
			// with a null hid is skipped. An unknown hid gives an empty list rather than an error,
			// because needHospital is not called here.
			case "hospitalcases": return m("cases", rows(page(posts(x -> x.isfirst == 1 && x.hid != null && x.hid.equals(str(p, "hid"))), p, x -> x.createtime)));
			case "hospitalcomments": return hospitalcomments(p);
			case "hospitaldoctors": return hospitaldoctors(p);
			case "hospitaldoctordetail": return hospitaldoctordetail(p);
			case "activities": return activities(p);
			// home, cases, topics, comments
			case "home": return home();
			case "homenotice": return m("notice", s.noticeBoard);
			case "cases": return cases(p);
			// Unlike cases, this lists every post, whatever its isfirst or objtype.
			case "topics": return rows(page(posts(x -> true), p, x -> x.createtime));
			case "darentopics": return darentopics(p);
			case "returntopics": return rows(page(posts(x -> x.isfirst == 1 && x.isreturn == 1), p, x -> x.createtime));
			case "bomeidaren": return bomeidaren(p);
			case "casedetail": case "topicdetail": return detail(p);
			// Comments of tid, newest first, paged. There is no needPost check, so an unknown tid
			// gives an empty list.
			case "topiccomments": return m("comments", page(commentsOf(str(p, "tid")), p, c -> c.createtime).stream().map(this::commentRow).collect(Collectors.toList()));
			case "topiccomment": return topiccomment(p);
			// Java evaluates the arguments left to right. needPost runs first, so a missing or
			// unknown tid is reported before the login check in me(p). likes() also stores an
			// empty set for a tid nobody has liked yet.
			case "thumbstatus": return m("tid", needPost(p).tid, "thumbsupstatus", likes(str(p, "tid")).contains(me(p).uid));
			case "topicthumbsup": return topicthumbsup(p);
			case "reporttopic": return reporttopic(p);
			case "mycomments": return m("mycomments", messageComments(p, true));
			case "othercomments": return m("othercomments", messageComments(p, false));
			// messages and feedback
			case "ifnewmsg": return ifnewmsg(me(p));
			// Stores the current s.seq as the caller's read mark for comments before ifnewmsg
			// runs, so the answer already reflects the cleared state. ifnewmsg then flags only
			// comments whose numeric id is greater than this mark.
			case "entercomments": me(p).entercomments = s.seq; return ifnewmsg(me(p));
			// Same as entercomments, but for notices: ifnewmsg compares notice ids against
			// enternotice.
			case "enternotice": me(p).enternotice = s.seq; return ifnewmsg(me(p));
			case "noticelist": return noticelist(p);
			case "feedback": return feedback(p);
			case "sendfeedback": return sendfeedback(p);
			// Unlike the other two marks, this one stores a time from Store.now() rather than
			// s.seq. Nothing else in this class reads enteropinion.
			case "enteropinion": me(p).enteropinion = Store.now(); return null;
			// orders, queue, wallet
			case "createorder": return createorder(p);
			case "myorders": return myorders(p);
			case "orderdetail": return orderdetail(p);
			case "cancelorder": return cancelorder(p);
			case "hospitaljudge": return hospitaljudge(p);
			case "wxpayorder": return wxpayorder(p);
			case "bankinfo": return m("bank_list", s.banks);
			case "enterqueue": return enterqueue(p);
			case "receivemoney": return receivemoney(p);
			case "surplus": return surplus(p);
			case "cashrecords": return cashrecords(p);
			case "verify": return verify(p);
			// invitations, events, lotteries, awards
			case "inviteinfo": return inviteinfo(p);
			case "inviteuser": return inviteuser(p);
			case "myinvitation": return myinvitation(p);
			case "exhibition": return exhibition(p);
			case "subexstatus": return subexstatus(p);
			case "commonswing": return commonswing(p);
			case "exswing": return exswing(p);
			case "awardlist": return awardlist(p);
			default: throw new ApiError(404, "接口不存在：" + path);
		}
	}

	// ---------------------------------------------------------------- helpers

	static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

	/**
	 * The value goes through Double, so "3.7" truncates to 3 and "1e2" gives 100. A missing, blank
	 * or unparsable value gives def, which lets callers chain fallbacks (see page).
	 */
	static long num(Map<String, String> p, String k, long def) {
		try { return str(p, k).isEmpty() ? def : (long) Double.parseDouble(str(p, k)); } catch (NumberFormatException e) { return def; }
	}

	/**
	 * A missing or blank field is passed to parseDouble as "", which throws NumberFormatException,
	 * so it reads as 0 just like text that is not a number.
	 */
	static double dbl(Map<String, String> p, String k) {
		try { return Double.parseDouble(str(p, k)); } catch (NumberFormatException e) { return 0; }
	}

	/**
	 * The value is checked after trimming, so a field holding only spaces counts as missing and
	 * raises msg.
	 */
	static String need(Map<String, String> p, String k, String msg) {
		if (str(p, k).isEmpty()) throw new ApiError(msg);
		return str(p, k);
	}

	/**
	 * Takes alternating keys and values and builds a LinkedHashMap, so the answer keeps its keys
	 * in the order written. A repeated key keeps its first position but takes the last value. Null
	 * values are stored as null.
	 */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String nz(String v) { return v == null ? "" : v; }

	/** A numeric id (Store.nextId); other ids count as 0. */
	static long idOf(String id) {
		// Blank, null or non-numeric ids become 0. That puts them at the bottom when they are
		// compared with the read marks in ifnewmsg.
		try { return Long.parseLong(nz(id)); } catch (NumberFormatException e) { return 0; }
	}

	/** The logged-in caller: the token p1 must be bound to a user, and a uid sent must be that user. */
	User me(Map<String, String> p) {
		// p1 is the device token issued by register; sessions maps it to a uid once bind has run.
		String uid = s.sessions.get(str(p, "p1"));
		User u = uid == null ? null : s.user(uid);
		// The uid field is optional. If it is sent, it must equal the session's uid, and a
		// mismatch is reported with the same code 111 as an expired login.
		if (u == null || (!str(p, "uid").isEmpty() && !str(p, "uid").equals(uid))) throw new ApiError(111, "登录已过期，请重新登录");
		return u;
	}

	/** The caller if logged in, else null. */
	User viewer(Map<String, String> p) {
		// Like me() without the uid check and without throwing. Endpoints that work for guests use
		// it.
		String uid = s.sessions.get(str(p, "p1"));
		return uid == null ? null : s.user(uid);
	}

	/** One page of rows sorted newest first: rows older than lasttime, else page number `page`; size pageno (or pagecount), default 20. */
	static <T> List<T> page(List<T> rows, Map<String, String> p, ToLongFunction<T> time) {
		// The page size comes from pageno, then pagecount, then 20. A size of zero or below is
		// reset to 20.
		int size = (int) num(p, "pageno", num(p, "pagecount", 20));
		if (size <= 0) size = 20;
		// With lasttime set, this is keyset paging: rows must already be sorted newest first, and
		// it returns the first size rows strictly older than lasttime. Callers that pass a time of
		// 0 (hospitals, doctors, experts) get their first page for any positive lasttime, because
		// 0 is below it.
		long last = num(p, "lasttime", 0);
		if (last > 0) return rows.stream().filter(r -> time.applyAsLong(r) < last).limit(size).collect(Collectors.toList());
		// Otherwise the rows are paged by number. For example, page 3 with a size of 10 skips 20
		// rows and takes rows 21 to 30. A page of 1 or below skips nothing.
		long skip = Math.max(0, num(p, "page", 1) - 1) * size;
		return rows.stream().skip(skip).limit(size).collect(Collectors.toList());
	}

	List<Post> posts(Predicate<Post> f) {
		// Sorts newest first. Java's stream sort is stable on an ordered list, so posts with equal
		// createtime keep their store order.
		return s.posts.stream().filter(f).sorted(Comparator.comparingLong((Post x) -> x.createtime).reversed()).collect(Collectors.toList());
	}

	/**
	 * Creates and keeps an empty set for any tid it is asked about. That is why row() and detail()
	 * can take size() or contains() without a null check.
	 */
	Set<String> likes(String tid) { return s.thumbsups.computeIfAbsent(tid, k -> new LinkedHashSet<>()); }

	Post needPost(Map<String, String> p) {
		// need() raises "缺少话题编号" when tid is blank; the store lookup then decides whether the post
		// exists.
		Post x = s.post(need(p, "tid", "缺少话题编号"));
		if (x == null) throw new ApiError("该内容不存在或已删除");
		return x;
	}

	Hospital needHospital(String hid) {
		Hospital h = s.hospital(hid);
		if (h == null) throw new ApiError("医院不存在");
		return h;
	}

	String names(List<String> ids, boolean sub) {
		// Joins the item names with "、". The store's name lookups decide what an unknown id turns
		// into.
		return ids.stream().map(i -> sub ? s.subItemName(i) : s.itemName(i)).collect(Collectors.joining("、"));
	}

	List<Map<String, Object>> rows(List<Post> list) { return list.stream().map(this::row).collect(Collectors.toList()); }

	/** A case/topic/ad row as CaseListDataBean and TopicDataBean read it. */
	Map<String, Object> row(Post x) {
		// Each id goes through nz(), so null ids become blank lookups in the store rather than
		// null ones.
		User a = s.user(nz(x.uid));
		Hospital h = s.hospital(nz(x.hid));
		Doctor d = s.doctor(nz(x.did));
		// The province comes from the hospital's pid. When the post has no hospital, pname and
		// cname fall back to the author's own province and city, or to "" when there is no author
		// either.
		Region r = h != null ? s.region(h.pid) : null;
		return m("tid", x.tid, "title", x.title, "content", x.content, "hid", nz(x.hid), "hospital", h == null ? "" : h.name,
				"did", nz(x.did), "doctorname", d == null ? "" : d.name, "uid", nz(x.uid), "nick", a == null ? "" : a.nick,
				"avatar", a == null ? "" : a.avatar, "is_verify", a == null ? 0 : a.is_verify,
				"pitems", x.pids.stream().map(i -> m2("pid", i, "pname", s.itemName(i))).collect(Collectors.toList()),
				"spitems", x.spids.stream().map(i -> m2("spid", i, "spname", s.subItemName(i))).collect(Collectors.toList()),
				"pnames", names(x.pids, false), "spnames", names(x.spids, true), "createtime", x.createtime,
				"commentcount", commentsOf(x.tid).size(), "thumbsupcount", likes(x.tid).size(), "viewcount", x.viewcount,
				"isfirst", x.isfirst, "objtype", x.objtype, "caseimgs", x.imgs, "topicimgs", x.imgs,
				"adurl", nz(x.adurl), "redirecturl", nz(x.redirecturl), "description", nz(x.description),
				"pname", r != null ? r.pname : a == null ? "" : a.province, "cname", h != null ? s.cityName(h.cid) : a == null ? "" : a.city,
				"isreturn", x.isreturn);
	}

	List<Comment> commentsOf(String tid) {
		// Scans every comment on each call. row() calls this once per listed post just to count
		// comments.
		return s.comments.stream().filter(c -> c.tid.equals(tid)).sorted(Comparator.comparingLong((Comment c) -> c.createtime).reversed()).collect(Collectors.toList());
	}

	/** The replied-to chain of a comment, oldest first, as pcontent floors (level 1 = the first comment of the chain). */
	List<Map<String, Object>> chain(Comment c) {
		// Walks up the ptcid links from the comment's parent, adding each one at the front so the
		// list ends up oldest first. The limit of 50 ends the walk on a long chain or on links
		// that loop. For example, if C replies to B and B replies to A, chain(C) gives A as level
		// 1 and B as level 2. C itself is not included, and a top-level comment gives an empty
		// list.
		LinkedList<Comment> up = new LinkedList<>();
		for (Comment x = s.comment(nz(c.ptcid)); x != null && up.size() < 50; x = s.comment(nz(x.ptcid))) up.addFirst(x);
		List<Map<String, Object>> r = new ArrayList<>();
		int level = 1;
		for (Comment x : up) { User u = s.user(x.uid); r.add(m("tcid", x.tcid, "nick", u == null ? "" : u.nick, "content", x.content, "level", level++)); }
		return r;
	}

	Map<String, Object> commentRow(Comment c) {
		User u = s.user(c.uid);
		// pcontent holds the chain of comments being replied to, built by chain(c) above.
		return m("tcid", c.tcid, "tid", c.tid, "uid", c.uid, "avatar", u == null ? "" : u.avatar, "nick", u == null ? "" : u.nick,
				"createtime", c.createtime, "content", c.content, "pcontent", chain(c));
	}

	/** The user a comment answers: the parent comment's author, else the post's author. */
	String targetOf(Comment c) {
		// A reply goes to the author of the comment it answers; a top-level comment goes to the
		// author of the post. Both ifnewmsg and othercomments match on this.
		Comment parent = s.comment(nz(c.ptcid));
		if (parent != null) return parent.uid;
		Post x = s.post(c.tid);
		return x == null ? "" : nz(x.uid);
	}

	Map<String, Object> userInfo(User u) {
		// points is sent as a string, while is_verify and the other numbers keep their own types.
		return m("uid", u.uid, "avatar", u.avatar, "nick", u.nick, "sex", u.sex, "province", u.province, "city", u.city,
				"points", String.valueOf(u.points), "invitetip", u.invitetip, "idcard", u.idcard, "bankname", u.bankname, "bankno", u.bankno,
				"realname", u.realname, "phone", u.phone, "birth", u.birth, "site", u.site, "is_verify", u.is_verify);
	}

	Share share(String url, String pic, String text, String title) {
		// Fills the Share object used by goodsRow, card and cashrecords.
		Share sh = new Share(); sh.shareUrl = url; sh.sharePicUrl = pic; sh.shareText = text; sh.shareTitle = title;
		return sh;
	}

	// ---------------------------------------------------------------- start and login

	Object register(Map<String, String> p) {
		// The device id in field e is required.
		String dev = need(p, "e", "缺少设备号");
		// The token is a name-based UUID of "device:" + id with its dashes removed. The same
		// device therefore gets the same token on every register, even in a fresh store.
		// computeIfAbsent keeps the first token it issued.
		String token = s.deviceTokens.computeIfAbsent(dev, d -> UUID.nameUUIDFromBytes(("device:" + d).getBytes()).toString().replace("-", ""));
		// Replaces the device's stored record with a copy of all the fields of this call.
		s.devices.put(dev, new HashMap<>(p));
		// A token that bind() has already tied to a user is answered with login true and that
		// user's profile, so the app resumes its session without logging in again.
		String uid = s.sessions.get(token);
		User u = uid == null ? null : s.user(uid);
		// An update is offered when field a (the client's version code) is below
		// latestVersionCode. A missing a counts as 0. force is true only when an update is offered
		// and the store sets forceUpdate.
		boolean need = num(p, "a", 0) < s.latestVersionCode;
		return m("token", token, "login", u != null, "user_info", u == null ? null : userInfo(u), "adinfo", s.ad,
				"versioninfo", m("needupdate", need, "force", need && s.forceUpdate, "url", s.updateUrl));
	}

	Object setdevicetoken(Map<String, String> p) {
		// Stored under the p1 token with the uid as the client sends it. No login is checked, and
		// a later call for the same token replaces the entry.
		s.pushTokens.put(str(p, "p1"), m2("uid", str(p, "uid"), "device", str(p, "device"), "device_token", str(p, "device_token")));
		return null;
	}

	static Map<String, String> m2(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	Object sendmsgcode(Map<String, String> p) {
		String phone = str(p, "phone");
		// Accepts only 11 digits that begin with 1.
		if (!phone.matches("1\\d{10}")) throw new ApiError("请输入正确的手机号");
		// A random code padded to six digits, for example 4821 becomes "004821". Putting it in the
		// map replaces any earlier code for the same phone.
		String code = String.format("%06d", s.random.nextInt(1000000));
		s.smsCodes.put(phone, code);
		System.out.println("[sms] " + phone + " 验证码 " + code); // the stand-in's SMS gateway
		return null;
	}

	Object phonelogin(Map<String, String> p) {
		String phone = need(p, "phone", "请输入手机号"), code = need(p, "code", "请输入验证码");
		// A phone with no pending code gets null from the map, which does not equal the code, so
		// it fails with the same message as a wrong code.
		if (!code.equals(s.smsCodes.get(phone))) throw new ApiError("验证码错误，请重新输入");
		// The code is removed once it is used, so each code logs in only once.
		s.smsCodes.remove(phone);
		User u = s.users.stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
		// A code is stored only for phones that match the 11-digit pattern, so phone has 11
		// characters here and substring(7) gives its last four digits; for example a phone ending
		// in 5678 gets the nick "用户5678".
		if (u == null) { u = s.newUser("用户" + phone.substring(7)); u.phone = phone; }
		return bind(p, u);
	}

	/** WeChat answers by code, QQ by openid, Weibo by weibouid; the same key finds the same user. */
	Object socialLogin(Map<String, String> p, String key, String kind) {
		// A code is required for all three kinds, including QQ and Weibo, even though only WeChat
		// uses it as the key.
		need(p, "code", "授权失败，请重试");
		String id = need(p, key, "授权失败，请重试");
		User u = null;
		// The loop does not stop at a match, so if several users share the id, the last one in the
		// store wins. Any kind other than "wx" or "qq" is matched on weibouid.
		for (User x : s.users) if (id.equals(kind.equals("wx") ? x.wxcode : kind.equals("qq") ? x.qqopenid : x.weibouid)) u = x;
		if (u == null) {
			u = s.newUser("");
			// The nick is set after newUser because it includes the uid that newUser assigns, for
			// example "QQ用户" followed by that uid.
			u.nick = (kind.equals("wx") ? "微信用户" : kind.equals("qq") ? "QQ用户" : "微博用户") + u.uid;
			if (kind.equals("wx")) u.wxcode = id; else if (kind.equals("qq")) u.qqopenid = id; else u.weibouid = id;
		}
		return bind(p, u);
	}

	Object bind(Map<String, String> p, User u) {
		String token = str(p, "p1");
		// The token must be one that register handed out; containsValue scans every issued token.
		// A token that was never registered is refused even if it is not blank.
		if (token.isEmpty() || !s.deviceTokens.containsValue(token)) throw new ApiError("设备未注册，请重启应用");
		// Binding a token that is already logged in moves it to the new user. The token itself
		// stays the same.
		s.sessions.put(token, u.uid);
		return m("login", true, "uid", u.uid);
	}

	Object logout(Map<String, String> p) {
		// The session is checked first, so an invalid token gets error 111 instead of a silent
		// success.
		me(p);
		s.sessions.remove(str(p, "p1"));
		return null;
	}

	Object inputuserinfo(Map<String, String> p) {
		User u = me(p);
		// Only fields that are present change. A nick that is present but blank is refused. Any
		// other string field that is present but blank is cleared.
		if (p.containsKey("nick")) { if (str(p, "nick").isEmpty()) throw new ApiError("昵称不能为空"); u.nick = str(p, "nick"); }
		// containsKey is used so the num() default only applies to present fields: a sex or birth
		// that is present but unparsable keeps the current value.
		if (p.containsKey("sex")) u.sex = (int) num(p, "sex", u.sex);
		if (p.containsKey("birth")) u.birth = num(p, "birth", u.birth);
		if (p.containsKey("province")) u.province = str(p, "province");
		if (p.containsKey("city")) u.city = str(p, "city");
		if (p.containsKey("realname")) u.realname = str(p, "realname");
		if (p.containsKey("phone")) u.phone = str(p, "phone");
		if (p.containsKey("idcard")) u.idcard = str(p, "idcard");
		if (p.containsKey("bankname")) u.bankname = str(p, "bankname");
		if (p.containsKey("bankno")) u.bankno = str(p, "bankno");
		return userInfo(u);
	}

	Object modifyavatar(Map<String, String> p, Map<String, byte[]> files) {
		User u = me(p);
		byte[] img = files.get("img");
		if (img == null || img.length == 0) throw new ApiError("请选择头像图片");
		// s.nextId() makes each upload name unique, so an older avatar's bytes stay in uploads
		// under their own name.
		String name = "avatar_" + u.uid + "_" + s.nextId() + ".jpg";
		s.uploads.put(name, img);
		// The URL is the base plus the same name used as the key in uploads.
		u.avatar = base + "img/" + name;
		return m("avatar", u.avatar);
	}

	Object saveusersiteinfo(Map<String, String> p) {
		User u = me(p);
		Site site = new Site();
		site.name = need(p, "name", "请填写收件人");
		site.phone = need(p, "phone", "请填写联系电话");
		// Only code and cname are optional; the other address fields are required through need().
		site.code = str(p, "code");
		site.pname = need(p, "pname", "请选择省份");
		site.cname = str(p, "cname");
		site.sitestr = need(p, "sitestr", "请填写详细地址");
		// When an awardid is sent, this address is also used to claim a physical prize. The prize
		// must belong to the caller, have type 6 and still be open (status 3).
		if (!str(p, "awardid").isEmpty()) {
			Award a = s.awards.stream().filter(x -> x.awardid.equals(str(p, "awardid")) && x.uid.equals(u.uid)).findFirst().orElse(null);
			if (a == null || a.type != 6) throw new ApiError("奖品不存在");
			int st = awardStatus(a);
			if (st == 1) throw new ApiError("该奖品已领取");
			if (st == 2) throw new ApiError("该奖品已过期");
			// Every check on the award throws before this line. A failed claim therefore leaves
			// both the award and the user's saved address unchanged.
			a.claimed = true;
			a.site = site;
		}
		// The address is saved as the user's own address whether or not a prize was claimed.
		u.site = site;
		return null;
	}

	// ---------------------------------------------------------------- places and catalogue

	Object locate(Map<String, String> p) {
		if (str(p, "lng").isEmpty() || str(p, "lat").isEmpty()) throw new ApiError("定位信息不完整");
		// Keyed by token, so each device keeps only its latest position.
		s.locates.put(str(p, "p1"), m2("lng", str(p, "lng"), "lat", str(p, "lat"), "type", str(p, "type")));
		return null;
	}

	/** The regions with a "全省" entry (cid 0) in front of each province's cities. */
	Object hospitalregion() {
		// The response is built from fresh lists, so the "全省" entries never get into s.regions.
		List<Map<String, Object>> r = new ArrayList<>();
		for (Region g : s.regions) {
			List<City> cities = new ArrayList<>();
			// City 0 stands for the whole province, which hospitals() reads as cid 0 (no city
			// filter).
			if (g.isprovince == 1) cities.add(new City(0, "全省"));
			cities.addAll(g.subcities);
			r.add(m("pid", g.pid, "pname", g.pname, "ppronounce", g.ppronounce, "isprovince", g.isprovince, "subcities", cities));
		}
		return r;
	}

	/** The items with just the sub-items the hospital offers. */
	Object items2(Map<String, String> p) {
		// Copies each item and keeps only the sub-items the hospital offers (h.spids). Items left
		// with no sub-items are dropped, and s.items itself is not changed.
		Hospital h = needHospital(need(p, "hid", "缺少医院编号"));
		List<Item> r = new ArrayList<>();
		for (Item i : s.items) {
			Item c = new Item(); c.pid = i.pid; c.itemname = i.itemname; c.avatar = i.avatar;
			for (SubItem x : i.subitems) if (h.spids.contains(x.spid)) c.subitems.add(x);
			if (!c.subitems.isEmpty()) r.add(c);
		}
		return r;
	}

	Map<String, Object> hospitalRow(Hospital h) {
		return m("hid", h.hid, "name", h.name, "avatar", h.avatar, "qualification", h.qualification, "address", h.address);
	}

	/** name: part of the name; pid: province (or a city id, as sent for region_flag -1); cid: city, 0 = whole province. */
	Object hospitals(Map<String, String> p) {
		// name is matched as a substring. pid matches a hospital's province or its city, so pid 5
		// finds hospitals in province 5 and in city 5. cid 0 applies no city filter.
		String name = str(p, "name");
		long pid = num(p, "pid", 0), cid = num(p, "cid", 0);
		List<Hospital> r = s.hospitals.stream().filter(h -> (name.isEmpty() || h.name.contains(name))
				&& (pid == 0 || h.pid == pid || h.cid == pid) && (cid == 0 || h.cid == cid)).collect(Collectors.toList());
		// The rows stay in store order and are paged by number. Their time is 0, so lasttime only
		// returns the first page.
		return page(r, p, h -> 0).stream().map(this::hospitalRow).collect(Collectors.toList());
	}

	Map<String, Object> doctorRow(Doctor d) {
		return m("did", d.did, "hid", d.hid, "name", d.name, "avatar", d.avatar, "type", d.type, "qualification", d.qualification);
	}

	Object hospitaldetail(Map<String, String> p) {
		Hospital h = needHospital(need(p, "hid", "缺少医院编号"));
		// Starts from the list row and adds contact details, every doctor, every sale item (newest
		// first), and the first 20 cases and comments. The empty map passed to page() selects its
		// defaults.
		Map<String, Object> r = hospitalRow(h);
		r.put("contactor", h.contactor); r.put("tel", h.tel); r.put("introduce", h.introduce); r.put("introduceurls", h.introduceurls);
		r.put("doctors", s.doctors.stream().filter(d -> d.hid.equals(h.hid)).map(this::doctorRow).collect(Collectors.toList()));
		r.put("activity", s.goods.stream().filter(g -> g.hid.equals(h.hid)).sorted(Comparator.comparingLong((Goods g) -> g.createtime).reversed())
				.map(this::goodsRow).collect(Collectors.toList()));
		r.put("cases", rows(page(posts(x -> x.isfirst == 1 && h.hid.equals(x.hid)), new HashMap<>(), x -> x.createtime)));
		r.put("hospitalcomment", hospitalComments(h.hid, new HashMap<>()));
		return r;
	}

	List<Map<String, Object>> hospitalComments(String hid, Map<String, String> p) {
		// Newest first, paged by p; hospitaldetail passes an empty map to get the first 20.
		List<HospitalComment> all = s.hospitalComments.stream().filter(c -> c.hid.equals(hid))
				.sorted(Comparator.comparingLong((HospitalComment c) -> c.createtime).reversed()).collect(Collectors.toList());
		List<Map<String, Object>> r = new ArrayList<>();
		for (HospitalComment c : page(all, p, c -> c.createtime)) {
			User u = s.user(c.uid);
			r.add(m("hcid", c.hcid, "uid", c.uid, "nick", u == null ? "" : u.nick, "avatar", u == null ? "" : u.avatar,
					"content", c.content, "degree", c.degree, "createtime", c.createtime));
		}
		return r;
	}

	Object hospitalcomments(Map<String, String> p) {
		// needHospital runs first, so an unknown hid is an error here, unlike hospitalcases.
		return m("hospitalcomment", hospitalComments(needHospital(need(p, "hid", "缺少医院编号")).hid, p));
	}

	/** type 0 or absent = every doctor of the hospital; paged by page (20 a page). */
	Object hospitaldoctors(Map<String, String> p) {
		Hospital h = needHospital(need(p, "hid", "缺少医院编号"));
		// When a type is sent, only doctors with that exact type are listed.
		long type = num(p, "type", 0);
		List<Doctor> r = s.doctors.stream().filter(d -> d.hid.equals(h.hid) && (type == 0 || d.type == type)).collect(Collectors.toList());
		return page(r, p, d -> 0).stream().map(this::doctorRow).collect(Collectors.toList());
	}

	Object hospitaldoctordetail(Map<String, String> p) {
		// Unlike the hospital lists, the cases here are not paged: every first post naming this
		// doctor is returned.
		Doctor d = s.doctor(need(p, "did", "缺少医生编号"));
		if (d == null) throw new ApiError("医生不存在");
		Map<String, Object> r = doctorRow(d);
		Hospital h = s.hospital(d.hid);
		r.put("desc", d.desc); r.put("hname", h == null ? "" : h.name);
		r.put("cases", rows(posts(x -> x.isfirst == 1 && d.did.equals(x.did))));
		return r;
	}

	Map<String, Object> goodsRow(Goods g) {
		Hospital h = s.hospital(g.hid);
		Doctor d = s.doctor(nz(g.did));
		// acid and aid both carry g.aid, and is_verify is fixed at 1 for every sale item.
		return m("acid", g.aid, "aid", g.aid, "title", g.title, "hid", g.hid, "hospital", h == null ? "" : h.name, "did", nz(g.did),
				"doctor", d == null ? "" : d.name, "is_verify", 1, "activityurl", g.activityurl, "banner", g.banner,
				"curprice", g.curprice, "origprice", g.origprice, "ordercount", g.ordercount, "itemdes", g.itemdes, "iflineup", g.iflineup,
				"createtime", g.createtime, "shareInfo", share(base + "sale/" + g.aid, g.banner, g.itemdes, g.title));
	}

	/** Sale goods filtered by item pid and region, sorted by `order` (0,1 newest; 2 most booked; 3 cheapest), paged after the orderconds key. */
	Object activities(Map<String, String> p) {
		// A pid of "" or "0" matches every item, and a province or city of 0 applies no filter.
		String pid = str(p, "pid");
		long prov = num(p, "provinceid", 0), city = num(p, "cityid", 0);
		int order = (int) num(p, "order", 0);
		String conds = str(p, "orderconds");
		// The regex makes sure the parseDouble inside the filter below cannot throw.
		if (!conds.isEmpty() && !conds.matches("-?\\d+(\\.\\d+)?")) throw new ApiError("分页参数有误");
		// order 2 sorts by the most bookings, order 3 by the lowest price, and any other value by
		// the newest first.
		Comparator<Goods> cmp = order == 2 ? Comparator.comparingInt((Goods g) -> g.ordercount).reversed()
				: order == 3 ? Comparator.comparingDouble((Goods g) -> g.curprice) : Comparator.comparingLong((Goods g) -> g.createtime).reversed();
		List<Goods> list = s.goods.stream().filter(g -> {
			Hospital h = s.hospital(g.hid);
			if (h == null || (!pid.isEmpty() && !pid.equals("0") && !pid.equals(g.itempid))) return false;
			if ((prov != 0 && h.pid != prov) || (city != 0 && h.cid != city)) return false;
			if (conds.isEmpty()) return true;
			// orderconds is the sort key of the last item the client holds. Only items that come
			// after it in the chosen order are kept: fewer bookings for order 2, a higher price
			// for order 3, an older createtime otherwise. For example, order 3 with "99.5" keeps
			// goods priced above 99.5. The page size is pagecount, at least 1.
			double c = Double.parseDouble(conds);
			return order == 2 ? g.ordercount < c : order == 3 ? g.curprice > c : g.createtime < c;
		}).sorted(cmp).limit(Math.max(1, num(p, "pagecount", 20))).collect(Collectors.toList());
		Map<String, Object> r = m("activities", list.stream().map(this::goodsRow).collect(Collectors.toList()));
		// The item list for the filter bar is sent unless needconds is exactly "false".
		if (!"false".equals(str(p, "needconds")))
			r.put("items", s.items.stream().map(i -> m("pid", i.pid, "itemname", i.itemname)).collect(Collectors.toList()));
		return r;
	}

	// ---------------------------------------------------------------- home, cases, topics

	Object home() {
		// Mixes first posts with every post whose objtype is 3 or more, newest first, and caps the
		// result at 20 rows with no paging.
		return m("banner", s.banners, "homead", s.homeads, "cases", rows(posts(x -> x.isfirst == 1 || x.objtype >= 3).stream().limit(20).collect(Collectors.toList())));
	}

	/** Cases filtered by item pid, city cid and hid ("0"/"" = any); needconds adds the filter lists. */
	Object cases(Map<String, String> p) {
		String pid = str(p, "pid"), hid = str(p, "hid");
		long cid = num(p, "cid", 0);
		List<Post> list = posts(x -> {
			// Posts with objtype 3 or more are left out here, unlike in home().
			if (x.isfirst != 1 || x.objtype >= 3) return false;
			Hospital h = s.hospital(nz(x.hid));
			// A post matches the item when pid is one of its pids. With a city filter, a post with
			// no known hospital is left out.
			return (pid.isEmpty() || pid.equals("0") || x.pids.contains(pid)) && (hid.isEmpty() || hid.equals("0") || hid.equals(x.hid))
					&& (cid == 0 || (h != null && h.cid == cid));
		});
		Map<String, Object> r = m("cases", rows(page(list, p, x -> x.createtime)));
		if (!"false".equals(str(p, "needconds"))) {
			r.put("items", s.items);
			// The filter's cities come from the hospitals of first posts, with duplicates removed
			// and in store order. The hospital list includes every hospital.
			Set<Integer> cids = new LinkedHashSet<>();
			for (Post x : s.posts) { Hospital h = s.hospital(nz(x.hid)); if (x.isfirst == 1 && h != null) cids.add(h.cid); }
			r.put("cities", cids.stream().map(c -> new City(c, s.cityName(c))).collect(Collectors.toList()));
			r.put("hospitals", s.hospitals.stream().map(this::hospitalRow).collect(Collectors.toList()));
		}
		return r;
	}

	/** An expert's posts (uid), or all experts' posts when no uid is sent. */
	Object darentopics(Map<String, String> p) {
		// With no uid, this lists posts by any author who has a non-blank title. With a uid, it
		// lists that author's posts whether or not the author has a title.
		String uid = str(p, "uid");
		return rows(page(posts(x -> {
			User a = s.user(nz(x.uid));
			return a != null && (uid.isEmpty() ? !nz(a.title).isEmpty() : a.uid.equals(uid));
		}), p, x -> x.createtime));
	}

	Object bomeidaren(Map<String, String> p) {
		// Users with a non-blank title are listed in store order. The page field in the answer
		// echoes the request (default 1).
		List<User> darens = s.users.stream().filter(u -> !nz(u.title).isEmpty()).collect(Collectors.toList());
		List<Map<String, Object>> r = page(darens, p, u -> 0).stream().map(u -> m("uid", u.uid, "nick", u.nick, "avatar", u.avatar,
				"city", u.city, "title", u.title, "is_verify", u.is_verify)).collect(Collectors.toList());
		return m("darens", r, "page", num(p, "page", 1));
	}

	/** Case/topic detail: the row plus images (img_urls), the like state of the caller and the first page of comments; counts a view. */
	Object detail(Map<String, String> p) {
		// Each fetch counts a view, and the count is raised before row() so the answer already
		// includes this view.
		Post x = needPost(p);
		x.viewcount++;
		User v = viewer(p);
		Map<String, Object> r = row(x);
		r.put("img_urls", x.imgs);
		// Booking is offered only when the post names a hospital.
		r.put("canorder", x.hid != null && !x.hid.isEmpty() ? 1 : 0);
		r.put("orderprice", x.orderprice);
		r.put("itemprice", x.itemprice);
		r.put("thumbsupstatus", v != null && likes(x.tid).contains(v.uid));
		// The first 20 comments, newest first; topiccomments serves the later pages.
		r.put("comments", page(commentsOf(x.tid), new HashMap<>(), c -> c.createtime).stream().map(this::commentRow).collect(Collectors.toList()));
		return r;
	}

	/** Stores a comment on tid, or a reply to tcid when one is sent; answers the new comment. */
	Object topiccomment(Map<String, String> p) {
		// The login is checked before the post, so a guest gets error 111 even when the tid is
		// bad.
		User u = me(p);
		Post x = needPost(p);
		String content = need(p, "content", "评论内容不能为空");
		Comment c = new Comment();
		c.tcid = s.nextId(); c.tid = x.tid; c.uid = u.uid; c.content = content; c.createtime = Store.now();
		if (!str(p, "tcid").isEmpty()) {
			Comment parent = s.comment(str(p, "tcid"));
			// The comment being answered must exist and belong to the same post; otherwise the new
			// comment is refused and not stored.
			if (parent == null || !parent.tid.equals(x.tid)) throw new ApiError("回复的评论不存在");
			c.ptcid = parent.tcid;
		}
		s.comments.add(c);
		return commentRow(c);
	}

	/** Toggles the caller's like on tid. */
	Object topicthumbsup(Map<String, String> p) {
		User u = me(p);
		Post x = needPost(p);
		Set<String> l = likes(x.tid);
		// remove() returns true when the caller had liked the post, so that case turns the like
		// off. Otherwise it is added. Two calls in a row return to the starting state.
		boolean on = !l.remove(u.uid);
		if (on) l.add(u.uid);
		return m("tid", x.tid, "thumbsupstatus", on, "thumbsupcount", l.size());
	}

	Object reporttopic(Map<String, String> p) {
		// Guests may report posts. The duplicate check uses the uid, so only logged-in users are
		// limited to one report per post.
		Post x = needPost(p);
		User u = viewer(p);
		String who = u == null ? "" : u.uid;
		for (Map<String, String> r : s.reports)
			if (!who.isEmpty() && who.equals(r.get("uid")) && x.tid.equals(r.get("tid"))) throw new ApiError("您已经举报过该内容");
		// The report keeps every field sent except the p1 token, then sets tid, uid and time
		// itself, replacing any values the client sent for them.
		Map<String, String> r = new LinkedHashMap<>(p);
		r.remove("p1");
		r.put("tid", x.tid); r.put("uid", who); r.put("createtime", String.valueOf(Store.now()));
		s.reports.add(r);
		return null;
	}

	/** "my": the caller's comments; "other": comments answering the caller's posts (showtype 0) or comments (showtype 1). */
	List<Map<String, Object>> messageComments(Map<String, String> p, boolean mine) {
		User me = me(p);
		// mine selects the caller's own comments. Otherwise it selects comments by others whose
		// target (see targetOf) is the caller.
		List<Comment> list = s.comments.stream().filter(c -> mine ? c.uid.equals(me.uid) : !c.uid.equals(me.uid) && me.uid.equals(targetOf(c)))
				.sorted(Comparator.comparingLong((Comment c) -> c.createtime).reversed()).collect(Collectors.toList());
		List<Map<String, Object>> r = new ArrayList<>();
		for (Comment c : page(list, p, c -> c.createtime)) {
			Post x = s.post(c.tid);
			Comment parent = s.comment(nz(c.ptcid));
			// For the caller's own comments, "other" is the author of the comment replied to,
			// which is blank for a top-level comment. For received comments it is the commenter.
			User other = mine ? (parent == null ? null : s.user(parent.uid)) : s.user(c.uid);
			Map<String, Object> row = commentRow(c);
			row.put("title", x == null ? "" : x.title);
			// type passes on the post's isfirst, and is 0 when the post is gone.
			row.put("type", x == null ? 0 : x.isfirst);
			row.put("myavatar", me.avatar); row.put("mynick", me.nick);
			row.put("otheravatar", other == null ? "" : other.avatar); row.put("othernick", other == null ? "" : other.nick);
			// showtype 0 marks a comment on the post itself, 1 a reply to another comment.
			row.put("showtype", c.ptcid == null || c.ptcid.isEmpty() ? 0 : 1);
			r.add(row);
		}
		return r;
	}

	// ---------------------------------------------------------------- messages and feedback

	List<Notice> noticesOf(User u) {
		// A notice with a blank uid goes to everyone; one with a uid goes to that user only.
		return s.notices.stream().filter(n -> nz(n.uid).isEmpty() || n.uid.equals(u.uid))
				.sorted(Comparator.comparingLong((Notice n) -> n.createtime).reversed()).collect(Collectors.toList());
	}

	Object ifnewmsg(User u) {
		// Uses the same filter as othercomments plus an id above the read mark that entercomments
		// sets. This is a full scan of the comments, and targetOf looks up a post or parent for
		// each one.
		boolean comment = s.comments.stream().anyMatch(c -> !c.uid.equals(u.uid) && u.uid.equals(targetOf(c)) && idOf(c.tcid) > u.entercomments);
		boolean notice = noticesOf(u).stream().anyMatch(n -> idOf(n.nid) > u.enternotice);
		return m("hascomment", comment ? 1 : 0, "hasnotice", notice ? 1 : 0);
	}

	Object noticelist(Map<String, String> p) {
		return m("notice", page(noticesOf(me(p)), p, n -> n.createtime).stream()
				.map(n -> m("nid", n.nid, "type", n.type, "title", n.title, "content", n.content, "createtime", n.createtime)).collect(Collectors.toList()));
	}

	Map<String, Object> feedbackRow(Feedback f, User u) {
		// Type 21 is the user's own message. Every other type is shown with the service's nick and
		// avatar.
		boolean mine = f.type == 21;
		return m("nick", mine ? u.nick : s.serviceNick, "avatar", mine ? u.avatar : s.serviceAvatar, "content", f.content, "type", f.type, "createtime", f.createtime);
	}

	Object feedback(Map<String, String> p) {
		User u = me(p);
		// Oldest first and unpaged, unlike the other lists.
		return m("opinion", s.feedback.stream().filter(f -> f.uid.equals(u.uid)).sorted(Comparator.comparingLong((Feedback f) -> f.createtime))
				.map(f -> feedbackRow(f, u)).collect(Collectors.toList()));
	}

	/** Stores the question and the service's reply, and notifies the user (notice type 22). */
	Object sendfeedback(Map<String, String> p) {
		User u = me(p);
		String content = need(p, "content", "反馈内容不能为空");
		Feedback q = new Feedback();
		// The question and the reply share one createtime. The question is added first, and the
		// stable sort in feedback() keeps it above the reply.
		q.fid = s.nextId(); q.uid = u.uid; q.type = 21; q.content = content; q.createtime = Store.now();
		Feedback a = new Feedback();
		a.fid = s.nextId(); a.uid = u.uid; a.type = 23; a.createtime = q.createtime;
		// Quotes the first 20 characters of the feedback, followed by "…" when it was longer.
		a.content = "您好，已收到您的反馈“" + (content.length() > 20 ? content.substring(0, 20) + "…" : content) + "”，我们会尽快处理，感谢您的支持！";
		s.feedback.add(q); s.feedback.add(a);
		Notice n = new Notice();
		// The notice has the user's uid, so noticesOf shows it to this user only.
		n.nid = s.nextId(); n.uid = u.uid; n.type = 22; n.title = "意见反馈有新回复"; n.content = a.content; n.createtime = a.createtime;
		s.notices.add(n);
		return m("question", feedbackRow(q, u), "reply", feedbackRow(a, u));
	}

	// ---------------------------------------------------------------- orders, queue, wallet

	/** Item ids from a JSON array of {pid|spid,...} objects or of ids, or from a comma list. */
	List<String> ids(String raw, String key) {
		List<String> r = new ArrayList<>();
		// A blank field gives an empty list.
		if (raw.isEmpty()) return r;
		try {
			JsonElement e = JsonParser.parseString(raw);
			if (e.isJsonArray()) {
				for (JsonElement x : (JsonArray) e) {
					// Objects give the value under key, and bare values are taken as they are.
					// Other elements, such as nested arrays, are skipped.
					if (x.isJsonObject() && x.getAsJsonObject().has(key)) r.add(x.getAsJsonObject().get(key).getAsString());
					else if (x.isJsonPrimitive()) r.add(x.getAsString());
				}
				return r;
			}
		} catch (RuntimeException ignored) { }
		// Text that is not a JSON array ends up here and is split on "," or "、". For example
		// "3,4、5" gives 3, 4 and 5, and "12" parses as a JSON number, not an array, so it gives
		// 12.
		for (String x : raw.split("[,、]")) if (!x.trim().isEmpty()) r.add(x.trim());
		return r;
	}

	Object createorder(Map<String, String> p) {
		User u = me(p);
		Order o = new Order();
		// product_id is optional. When one is sent it must exist, and it then decides the hospital
		// in place of the hid field.
		Goods g = str(p, "product_id").isEmpty() ? null : s.goods(str(p, "product_id"));
		if (!str(p, "product_id").isEmpty() && g == null) throw new ApiError("该产品不存在");
		Hospital h = s.hospital(g != null ? g.hid : str(p, "hid"));
		if (h == null) throw new ApiError("请选择预约医院");
		// When name or phone is blank, the user's profile values are used.
		String name = str(p, "name").isEmpty() ? u.realname : str(p, "name"), phone = str(p, "phone").isEmpty() ? u.phone : str(p, "phone");
		if (name.isEmpty()) throw new ApiError("请填写姓名");
		if (!phone.matches("1\\d{10}")) throw new ApiError("请填写正确的手机号");
		List<String> pids = ids(str(p, "pitems"), "pid"), spids = ids(str(p, "spitems"), "spid");
		// When booking a product, its own item and sub-item fill in whichever list the client left
		// empty.
		if (g != null) { if (pids.isEmpty()) pids.add(g.itempid); if (spids.isEmpty()) spids.add(g.spid); }
		if (spids.isEmpty()) throw new ApiError("请选择预约项目");
		// Without item ids, each chosen sub-item adds its parent item once. For example, sub-item
		// s1 under item p2 gives pids [p2].
		if (pids.isEmpty()) for (Item i : s.items) for (SubItem x : i.subitems) if (spids.contains(x.spid) && !pids.contains(i.pid)) pids.add(i.pid);
		o.oid = s.nextId(); o.uid = u.uid; o.hid = h.hid; o.hospitalname = h.name; o.hospitalavadar = h.avatar;
		for (String i : pids) o.pitems.add(m2("pid", i, "pname", s.itemName(i)));
		for (String i : spids) o.spitems.add(m2("spid", i, "spname", s.subItemName(i)));
		o.pnames = str(p, "pnames").isEmpty() ? names(pids, false) : str(p, "pnames");
		o.spnames = str(p, "spnames").isEmpty() ? names(spids, true) : str(p, "spnames");
		o.tid = str(p, "tid"); o.topic_id = str(p, "topic_id"); o.name = name; o.phone = phone; o.content = o.spnames;
		if (g != null) {
			o.product_id = g.aid; o.product_title = g.title; o.product_url = g.activityurl; o.product_curprice = g.curprice;
			o.product_origprice = g.origprice; o.orderprice = g.curprice; o.origprice = g.origprice; o.iflineup = g.iflineup;
			// Booking a product counts toward its ordercount, which activities sorts on with order
			// 2; cancelorder counts it back.
			g.ordercount++;
		}
		// A random six-digit code that enterqueue accepts in place of the order id.
		o.lineupcode = String.format("%06d", s.random.nextInt(1000000));
		o.createtime = Store.now();
		s.orders.add(o);
		// The first booking fills in a blank real name and phone on the profile.
		if (u.realname.isEmpty()) u.realname = name;
		if (u.phone.isEmpty()) u.phone = phone;
		return m("oid", o.oid);
	}

	Object myorders(Map<String, String> p) {
		User u = me(p);
		// The list is returned without a wrapping key, unlike most other endpoints.
		return page(s.orders.stream().filter(o -> o.uid.equals(u.uid)).sorted(Comparator.comparingLong((Order o) -> o.createtime).reversed())
				.collect(Collectors.toList()), p, o -> o.createtime);
	}

	Order myOrder(Map<String, String> p, User u, String key) {
		// key is "oid" or "orid". An order that belongs to someone else is reported as not found,
		// the same as a missing one.
		Order o = s.order(need(p, key, "缺少订单编号"));
		if (o == null || !o.uid.equals(u.uid)) throw new ApiError("订单不存在");
		return o;
	}

	Object orderdetail(Map<String, String> p) {
		User u = me(p);
		return myOrder(p, u, "oid");
	}

	Object cancelorder(Map<String, String> p) {
		Order o = myOrder(p, me(p), "oid");
		// Only an order with cancancel 1 can be cancelled. This call sets cancancel to 0, so it
		// cannot be cancelled a second time.
		if (o.cancancel != 1) throw new ApiError("该预约不能取消");
		o.cancelreason = need(p, "cancelreason", "请选择取消原因");
		// Status 7 records the cancellation.
		o.cancancel = 0; o.lineup_status = 7;
		Goods g = s.goods(nz(o.product_id));
		// Counts the booking back off the product, but never below zero.
		if (g != null && g.ordercount > 0) g.ordercount--;
		return null;
	}

	Object hospitaljudge(Map<String, String> p) {
		User u = me(p);
		Order o = myOrder(p, u, "oid");
		// Only orders with status 4 or 5 can be rated, and status 6 means a rating was already
		// given.
		if (o.lineup_status != 4 && o.lineup_status != 5) throw new ApiError(o.lineup_status == 6 ? "您已经评价过了" : "该预约暂不能评价");
		int degree = (int) num(p, "degree", 0);
		// num() truncates, so "4.9" counts as 4, and "0.5" counts as 0, which is refused.
		if (degree < 1 || degree > 5) throw new ApiError("请给医院评分");
		HospitalComment c = new HospitalComment();
		c.hcid = s.nextId(); c.hid = o.hid; c.uid = u.uid; c.oid = o.oid; c.degree = degree; c.content = str(p, "content"); c.createtime = Store.now();
		s.hospitalComments.add(c);
		// Setting status 6 blocks a second rating of this order.
		o.degree = degree; o.lineup_status = 6;
		return null;
	}

	Object wxpayorder(Map<String, String> p) {
		User u = me(p);
		// The amount is truncated first, so "0.5" counts as 0 and is refused.
		if (num(p, "total_fee", 0) <= 0) throw new ApiError("支付金额有误");
		// The payment record starts with paid "false", and nothing in this class changes it.
		Map<String, String> pay = m2("uid", u.uid, "prepay_id", "wx" + s.nextId(), "noncestr", Long.toHexString(s.random.nextLong()),
				"timestamp", String.valueOf(Store.now()), "total_fee", str(p, "total_fee"), "body", str(p, "body"), "detail", str(p, "detail"), "paid", "false");
		s.payments.add(pay);
		return m("noncestr", pay.get("noncestr"), "prepay_id", pay.get("prepay_id"), "timestamp", pay.get("timestamp"));
	}

	/** Joins the queue with a consumed order (orid, or its lineupcode: the order's price) or with the wallet balance (issurplus 1); saves the bank details. */
	Object enterqueue(Map<String, String> p) {
		User u = me(p);
		double price = dbl(p, "price");
		// A price is needed unless a lineupcode is sent; with a code, the price can come from the
		// order.
		if (price <= 0 && str(p, "lineupcode").isEmpty()) throw new ApiError("请输入排队金额");
		if (str(p, "idcard").isEmpty() || str(p, "bankname").isEmpty() || str(p, "bankno").isEmpty()) throw new ApiError("请完整填写身份证号和银行卡信息");
		// Every check that does not depend on the funding source runs before any change is made.
		if (s.queueClosed) throw new ApiError("本期排队已结束，敬请期待下一期");
		QueueEntry q = new QueueEntry();
		q.qid = s.nextId(); q.uid = u.uid; q.price = price; q.createtime = Store.now();
		if (num(p, "issurplus", 0) == 1) {
			// Spending from the balance only requires the price to be no more than surplus. The
			// amount is taken off at once.
			if (price > u.surplus) throw new ApiError("余额不足");
			u.surplus -= price; q.issurplus = 1;
		} else {
			Order o;
			// orid finds the order directly. Otherwise the caller's order with this lineupcode is
			// used.
			if (!str(p, "orid").isEmpty()) o = myOrder(p, u, "orid");
			else {
				String code = need(p, "lineupcode", "请输入排队码");
				o = s.orders.stream().filter(x -> x.uid.equals(u.uid) && code.equals(x.lineupcode)).findFirst().orElse(null);
				if (o == null) throw new ApiError("排队码无效");
			}
			// Only a consumed order (status 2) can join. Status 1 means it has not been consumed
			// yet, and any other status means it has already been used.
			if (o.lineup_status != 2) throw new ApiError(o.lineup_status == 1 ? "您的预约还未消费，消费后才能排队" : "该预约已参与排队");
			o.lineup_status = 3; o.cancancel = 0; q.oid = o.oid;
			// Without a price, the entry takes the order's price.
			if (q.price <= 0) q.price = o.orderprice;
		}
		// The bank details are saved to the profile only once the entry has been accepted.
		u.idcard = str(p, "idcard"); u.bankname = str(p, "bankname"); u.bankno = str(p, "bankno");
		s.queue.add(q);
		// The position is 1-based among the entries still waiting, oldest first.
		return m("qid", q.qid, "position", waiting().indexOf(q) + 1);
	}

	List<QueueEntry> waiting() {
		// Entries that have not been paid out yet (exchanged false), in the order they joined.
		return s.queue.stream().filter(q -> !q.exchanged).sorted(Comparator.comparingLong((QueueEntry q) -> q.createtime)).collect(Collectors.toList());
	}

	/** status: 0 no booking, 1 booked not consumed, 2 consumed (may queue), 3 queuing, 4 queue period over. */
	Object receivemoney(Map<String, String> p) {
		User u = me(p);
		List<QueueEntry> w = waiting();
		int status = 0;
		// The checks run in order, and the first match decides: a closed queue, then the caller
		// waiting, then a consumed order, then an unconsumed one.
		if (s.queueClosed) status = 4;
		else if (w.stream().anyMatch(q -> q.uid.equals(u.uid))) status = 3;
		else if (s.orders.stream().anyMatch(o -> o.uid.equals(u.uid) && o.lineup_status == 2)) status = 2;
		else if (s.orders.stream().anyMatch(o -> o.uid.equals(u.uid) && o.lineup_status == 1)) status = 1;
		List<Map<String, Object>> rank = new ArrayList<>();
		// remaindcount is the number of people ahead, so the first in line has 0.
		for (int i = 0; i < w.size(); i++) rank.add(m("position", i + 1, "price", w.get(i).price, "remaindcount", i, "uid", w.get(i).uid));
		return m("notice", s.queueNotice, "status", status, "rankusers", rank,
				"rankinfo", m("allcount", s.queue.size(), "exchangedcount", s.queue.size() - w.size()));
	}

	Object surplus(Map<String, String> p) {
		User u = me(p);
		// Counts every post by the user, first posts and others alike.
		long topics = s.posts.stream().filter(x -> u.uid.equals(x.uid)).count();
		long times = s.queue.stream().filter(q -> q.uid.equals(u.uid) && q.issurplus == 1).count();
		return m("total", u.surplus, "topiccounts", topics, "exchangetimes", times, "isexchange", u.surplus > 0 ? 1 : 0,
				"tip", u.surplus > 0 ? "余额可用于排队领钱" : "发布案例可获得余额奖励", "dynamictip", "已发布" + topics + "篇案例");
	}

	Object cashrecords(Map<String, String> p) {
		User u = me(p);
		double sum = 0;
		List<Map<String, Object>> h = new ArrayList<>();
		for (CashRecord c : s.cashRecords) if (c.uid.equals(u.uid)) { h.add(m("price", c.price, "returntime", c.returntime)); sum += c.price; }
		h.sort((a, b) -> Long.compare((Long) b.get("returntime"), (Long) a.get("returntime")));
		// The total is shown with two decimals; 12.5 becomes "12.50".
		return m("history", h, "shareInfo", share(base + "page/cash?uid=" + u.uid, base + "img/share_cash.png",
				String.format("我在播美已领回%.2f元，快来一起排队领钱吧！", sum), "播美排队领钱"));
	}

	Object verify(Map<String, String> p) {
		User u = me(p);
		// age is taken as text with no check on its range.
		String name = need(p, "name", "请填写姓名"), age = need(p, "age", "请填写年龄"), phone = need(p, "phone", "请填写手机号");
		if (!phone.matches("1\\d{10}")) throw new ApiError("请填写正确的手机号");
		Hospital h = needHospital(need(p, "hid", "请选择医院"));
		s.verifications.add(m2("uid", u.uid, "name", name, "age", age, "phone", phone, "hid", h.hid, "createtime", String.valueOf(Store.now())));
		return null;
	}

	// ---------------------------------------------------------------- invitations

	String msg(int i, Object... args) { return i < s.inviteMsgs.size() ? String.format(s.inviteMsgs.get(i), args) : ""; }

	Object inviteinfo(Map<String, String> p) {
		User u = me(p);
		long friends = s.users.stream().filter(x -> u.uid.equals(x.parentuid)).count();
		User parent = s.user(nz(u.parentuid));
		return m("msg1", msg(0), "msg2", msg(1, s.invitePoints), "msg3", msg(2, friends), "invitecode", u.invitecode, "friendcount", friends,
				"inviteshareinfo", m("url", base + "page/invite?code=" + u.invitecode, "imgurl", base + "img/share_invite.png",
						"sharecontent", "我在用播美，填写我的邀请码" + u.invitecode + "一起变美吧！", "sharetitle", "邀请你加入播美"),
				"parentinfo", parent == null ? null : m("avatar", parent.avatar, "nick", parent.nick, "pinvitecode", parent.invitecode));
	}

	Object inviteuser(Map<String, String> p) {
		User u = me(p);
		// A missing or non-numeric code becomes -1, so it matches only a user whose invite code is
		// -1.
		long code = num(p, "invitecode", -1);
		// A user can set an inviter only once.
		if (!nz(u.parentuid).isEmpty()) throw new ApiError("您已经填写过邀请码");
		User parent = s.users.stream().filter(x -> x.invitecode == code).findFirst().orElse(null);
		if (parent == null) throw new ApiError("邀请码不存在");
		// This is an identity check on the User objects: the store returns the same object for the
		// same user, so the caller's own code is refused.
		if (parent == u) throw new ApiError("不能填写自己的邀请码");
		u.parentuid = parent.uid;
		// Only the inviter gets the points.
		parent.points += s.invitePoints;
		return null;
	}

	Object myinvitation(Map<String, String> p) {
		User u = me(p);
		return m("invitation", s.users.stream().filter(x -> u.uid.equals(x.parentuid))
				.map(x -> m("avatar", x.avatar, "nick", x.nick, "region", (nz(x.province) + " " + nz(x.city)).trim())).collect(Collectors.toList()));
	}

	// ---------------------------------------------------------------- events and lotteries

	/** The running session, else the next one, else null. */
	SubExhibition session(Exhibition e, long now) {
		// A running session is returned at once. Otherwise the future session that starts first is
		// returned. For example, with sessions 10-20 and 30-40, now 15 gives the first and now 25
		// gives the second.
		SubExhibition next = null;
		for (SubExhibition x : e.subs) {
			if (x.starttime <= now && now < x.endtime) return x;
			if (x.starttime > now && (next == null || x.starttime < next.starttime)) next = x;
		}
		return next;
	}

	/** For the list: 1 waiting for a session, 2 session running, 3 over. */
	int listStatus(Exhibition e, long now) {
		SubExhibition x = session(e, now);
		// An event whose own end has passed counts as over, even if a session is still open.
		return x == null || now >= e.endtime ? 3 : x.starttime <= now ? 2 : 1;
	}

	Object exhibition(Map<String, String> p) {
		long now = Store.now();
		List<Map<String, Object>> r = new ArrayList<>();
		for (Exhibition e : s.exhibitions) {
			SubExhibition x = session(e, now);
			// status looks only at the event's own window: 0 before it, 1 during, 2 after.
			// status4app also looks at the sessions.
			r.add(m("eid", e.eid, "subeid", x == null ? "" : x.subeid, "name", e.name, "imgurl", e.imgurl, "signupurl", e.signupurl,
					"status", now < e.starttime ? 0 : now < e.endtime ? 1 : 2, "joinedcount", s.signups.getOrDefault(e.eid, Collections.emptySet()).size(),
					"currenttime", now, "subexstarttime", x == null ? 0 : x.starttime, "starttime", e.starttime, "endtime", e.endtime,
					"status4app", listStatus(e, now), "shareInfo", e.shareInfo));
		}
		return m("exhibition", r);
	}

	/** For the caller: 0 not signed up, 1 next session not started, 2 session running, 3 event over, 4 already shaken in this session. */
	Object subexstatus(Map<String, String> p) {
		User u = me(p);
		Exhibition e = s.exhibition(str(p, "eid"));
		// When eid is unknown, the event is found through a session id instead; if several
		// sessions match, the last event wins.
		if (e == null) for (Exhibition x : s.exhibitions) for (SubExhibition y : x.subs) if (y.subeid.equals(str(p, "subeid"))) e = x;
		if (e == null) throw new ApiError("活动不存在");
		long now = Store.now();
		SubExhibition x = session(e, now);
		int st; String tip = "";
		// The checks run in order, and the first match decides: event over, then not signed up,
		// then next session not started, then already shaken in this session, then free to shake.
		if (x == null || now >= e.endtime) { st = 3; tip = "活动已结束，敬请期待下次活动"; }
		else if (!s.signups.getOrDefault(e.eid, Collections.emptySet()).contains(u.uid)) st = 0;
		else if (x.starttime > now) { st = 1; tip = "本场摇奖尚未开始，请耐心等待"; }
		else if (s.exShakes.getOrDefault(x.subeid, Collections.emptySet()).contains(u.uid)) { st = 4; tip = "您已参加过本场摇奖，请等待下一场"; }
		else st = 2;
		return m("status4app", st, "subeid", x == null ? "" : x.subeid, "eid", e.eid, "currenttime", now, "subexstarttime", x == null ? 0 : x.starttime,
				"tip", tip, "position", num(p, "position", 0));
	}

	/** GET /signup?uid=&p1=&eid= from the event's sign-up page. */
	String signup(Map<String, String> q) {
		User u = me(q);
		Exhibition e = s.exhibition(need(q, "eid", "活动不存在"));
		if (e == null) throw new ApiError("活动不存在");
		if (Store.now() >= e.endtime) throw new ApiError("活动已结束");
		// add() returns false for a user already signed up, so a second sign-up is answered
		// kindly, not as an error.
		if (!s.signups.computeIfAbsent(e.eid, k -> new LinkedHashSet<>()).add(u.uid)) return "您已报名：" + e.name;
		return "报名成功：" + e.name;
	}

	Prize draw(List<Prize> pool) {
		// Each prize's weight counts as at least 1, so a zero weight can still win. For example,
		// weights 3, 0 and 1 give a total of 5: a draw of 0-2 picks the first, 3 the second and 4
		// the third. Both callers make sure the pool is not empty before calling.
		int total = pool.stream().mapToInt(x -> Math.max(1, x.weight)).sum();
		int r = s.random.nextInt(Math.max(1, total));
		for (Prize x : pool) if ((r -= Math.max(1, x.weight)) < 0) return x;
		return pool.get(0);
	}

	/** The card of a prize; type 8 takes its product from the goods. */
	Map<String, Object> card(Prize x) {
		// A type 8 prize whose product exists is shown as that sale item. Otherwise it falls
		// through to the prize's own fields.
		Goods g = x.type == 8 ? s.goods(nz(x.aid)) : null;
		if (g != null) {
			Hospital h = s.hospital(g.hid);
			return m("type", 8, "img", g.banner, "name", g.title, "hname", h == null ? "" : h.name, "hospitalname", h == null ? "" : h.name,
					"curprice", g.curprice, "oriprice", g.origprice, "ordercount", g.ordercount, "redirecturl", base + "sale/" + g.aid,
					"shareInfo", share(base + "sale/" + g.aid, g.banner, g.itemdes, g.title));
		}
		// The link is the prize's own redirecturl when it has one, and always its own (even blank)
		// above type 8. Otherwise it is the store's award rules page.
		String rules = !nz(x.redirecturl).isEmpty() || x.type > 8 ? nz(x.redirecturl) : nz(s.awardRulesUrl);
		return m("type", x.type, "img", x.img, "name", x.name, "hname", nz(x.hname), "hospitalname", nz(x.hname), "curprice", x.curprice,
				"oriprice", x.oriprice, "ordercount", 0, "redirecturl", rules,
				"shareInfo", share(base + "page/shake", x.img, "我在播美摇到了" + x.name + "，快来试试手气！", "播美摇一摇"));
	}

	/** Records a won prize or product (types 6, 7, 8) as an award of the user; type 9 adds points. */
	void award(User u, Prize x, Map<String, Object> card, int source, String eid) {
		// Type 9 only adds points, and types outside 6 to 8 leave no record.
		if (x.type == 9) { u.points += x.points; return; }
		if (x.type < 6 || x.type > 8) return;
		Award a = new Award();
		a.awardid = s.nextId(); a.uid = u.uid; a.prizeid = x.prizeid; a.type = x.type; a.awardsource = source; a.eid = eid;
		a.name = (String) card.get("name"); a.img = (String) card.get("img"); a.hname = (String) card.get("hname");
		a.curprice = (Double) card.get("curprice"); a.oriprice = (Double) card.get("oriprice"); a.redirecturl = (String) card.get("redirecturl");
		// The validity period is awardValidDays times 86400 added to the creation time, so 7 days
		// add 604800.
		a.aid = x.aid; a.createtime = Store.now(); a.expiretime = a.createtime + s.awardValidDays * 86400L;
		s.awards.add(a);
		// The new award id goes into the card sent back, so the client can claim it
		// (saveusersiteinfo).
		card.put("awardid", a.awardid);
	}

	Object commonswing(Map<String, String> p) {
		User u = me(p);
		// The count is kept per user per day, using LocalDate.now() in the server's default time
		// zone.
		String key = u.uid + ":" + LocalDate.now();
		int n = s.shakeCounts.getOrDefault(key, 0);
		if (n >= s.dailyShakeLimit) throw new ApiError("今天的摇奖次数已用完，明天再来吧");
		if (s.shakePrizes.isEmpty()) throw new ApiError("暂无奖品");
		// The shake is counted before the draw, and prizes that yield nothing still use up one of
		// the day's shakes.
		s.shakeCounts.put(key, n + 1);
		Prize x = draw(s.shakePrizes);
		Map<String, Object> card = card(x);
		award(u, x, card, 1, "");
		return card;
	}

	/** swingresult 0 not in a running session, 1 nothing won, 2 already shaken, 3 won (type 6 prize or 7 product). */
	Object exswing(Map<String, String> p) {
		User u = me(p);
		Exhibition e = s.exhibition(need(p, "eid", "活动不存在"));
		if (e == null) throw new ApiError("活动不存在");
		long now = Store.now();
		SubExhibition x = session(e, now);
		Map<String, Object> r;
		// Answer 0 when there is no session running now, the subeid sent is not that session, or
		// the caller has not signed up.
		if (x == null || x.starttime > now || !x.subeid.equals(str(p, "subeid")) || !s.signups.getOrDefault(e.eid, Collections.emptySet()).contains(u.uid))
			return m("swingresult", 0);
		// The caller is recorded as having shaken before the draw, so a shake that wins nothing
		// still uses up the session.
		if (!s.exShakes.computeIfAbsent(x.subeid, k -> new LinkedHashSet<>()).add(u.uid)) return m("swingresult", 2);
		// Prize ids the store cannot find are dropped from the pool.
		List<Prize> pool = e.prizeids.stream().map(s::prize).filter(Objects::nonNull).collect(Collectors.toList());
		Prize won = pool.isEmpty() ? null : draw(pool);
		if (won == null || won.type < 6 || won.type > 8) return m("swingresult", 1);
		r = card(won);
		// A type 8 product is reported to the app as type 7, but award() stores it with its real
		// type 8.
		if (won.type == 8) r.put("type", 7);
		award(u, won, r, 2, e.eid);
		r.put("swingresult", 3);
		return r;
	}

	/** Physical prizes (type 6): 1 claimed, 2 expired, 3 to claim. Products: 0. */
	int awardStatus(Award a) { return a.type != 6 ? 0 : a.claimed ? 1 : Store.now() > a.expiretime ? 2 : 3; }

	/** awardsource 0 = all of the user's awards, 1 = general shake, 2 = the event eid. */
	Object awardlist(Map<String, String> p) {
		User u = me(p);
		// awardsource falls back to the type field, and then to 0 for everything.
		long src = num(p, "awardsource", num(p, "type", 0));
		// For source 2, only awards from the event in the eid field are listed.
		return s.awards.stream().filter(a -> a.uid.equals(u.uid) && (src == 0 || (a.awardsource == src && (src != 2 || a.eid.equals(str(p, "eid"))))))
				.sorted(Comparator.comparingLong((Award a) -> a.createtime).reversed())
				.map(a -> m("awardid", a.awardid, "type", a.type, "awardstatus", awardStatus(a), "name", a.name, "img", a.img, "hname", nz(a.hname),
						"curprice", a.curprice, "oriprice", a.oriprice, "redirecturl", nz(a.redirecturl), "awardsource", a.awardsource, "eid", a.eid,
						"createtime", a.createtime, "expiretime", a.expiretime))
				.collect(Collectors.toList());
	}
}
