# Stand-in for the app's backend API (outside server, not available here): a small working
# replacement holding its state in memory; it also serves the payment gateway's stand-in page
# (answers unpaid; only a test's own POST /pay/<order>/paid marks an order paid) and the
# support-chat widget's stand-in page.
import json, os, re, secrets, sys, threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

PORT = int(sys.argv[1])
BASE = "http://127.0.0.1:%d" % PORT
LOCK, JSON = threading.Lock(), "application/json"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    D = json.loads(f.read().replace("{base}", BASE))
USERS = {u["id"]: u for u in D["users"]}
MATCHES = {m["id"]: m for m in D["matches"]}
TOKENS, ORDERS, TXNS = {}, {}, []
JOINS = [(p["user_id"], m["id"]) for m in D["matches"] for p in m["players"]]  # oldest first


def fail(status, msg):  # raised; answered as {"error": msg} with this status
    return RuntimeError(status, msg)


def blank(v):
    return not isinstance(v, str) or not v.strip()


def money(u):
    return {"balance": u["balance"], "winnings": u["winnings"]}


def pick(d, keys):
    return {k: d[k] for k in keys.split()}


def add_txn(uid, kind, amount, note):
    TXNS.append({"id": len(TXNS) + 1, "user_id": uid, "type": kind, "amount": amount, "note": note,
                 "created_at": datetime.now().isoformat(timespec="seconds")})


def login(u):
    token = secrets.token_hex(16)
    TOKENS[token] = u["id"]
    return {"token": token, "user_id": u["id"]}


def get_match(mid):
    if mid not in MATCHES:
        raise fail(404, "Match not found")
    return MATCHES[mid]


def match_view(m, uid):
    out = {k: v for k, v in m.items() if k not in ("players", "results")}
    out["game_name"] = next((g["name"] for g in D["games"] if g["id"] == m["game_id"]), "")
    out["joined"] = any(p["user_id"] == uid for p in m["players"])
    return out


def page(title, body):
    return "<!DOCTYPE html><title>%s</title><h1>%s</h1>%s" % (title, title, body)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        url = urlsplit(self.path)
        path = "/" + url.path.strip("/")
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            with LOCK:
                status, res = 200, self.route(self.command, path, q)
        except RuntimeError as e:
            status, res = e.args[0], {"error": e.args[1]}
        is_html = isinstance(res, str)
        data = (res if is_html else json.dumps(res)).encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/html; charset=utf-8" if is_html else JSON)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET

    def body(self):
        try:
            b = json.loads(self.raw or b"{}")
        except ValueError:
            raise fail(400, "Invalid JSON")
        return b if isinstance(b, dict) else {}

    def caller(self):
        h = self.headers.get("Authorization") or ""
        return TOKENS.get(h[7:].strip()) if h.startswith("Bearer ") else None

    def authed(self, allow_banned=False):
        uid = self.caller()
        if uid is None:
            raise fail(401, "Not signed in")
        u = USERS[uid]
        if u["is_banned"] and not allow_banned:
            raise fail(403, "Account banned: " + u["ban_reason"])
        return u

    def route(self, method, path, q):
        # "GET /matches/M1/results" -> key "GET /matches/*/results", arg "M1"
        m = re.match(r"^/(users|matches|orders|pay)/([^/]+)(.*)$", path)
        arg = m.group(2) if m else None
        key = method + " " + ("/%s/*%s" % (m.group(1), m.group(3)) if m else path)
        if method == "GET" and path[1:] in (
                "settings", "announcements", "banners", "hubs", "offers", "coin-packs"):
            return D[path[1:].replace("-", "_")]
        if key == "GET /games":
            return [g for g in D["games"] if not q.get("hub_id") or g["hub_id"] == q["hub_id"]]
        if key == "GET /matches":
            gid, uid = q.get("game_id") or "all", self.caller()
            return [match_view(m, uid) for m in D["matches"]
                    if gid == "all" or m["game_id"] == gid]
        if key == "GET /matches/*":
            return match_view(get_match(arg), self.caller())
        if key == "GET /matches/*/results":
            return sorted(get_match(arg)["results"], key=lambda r: r["rank"])
        if key == "GET /leaderboard":
            us = [u for u in USERS.values() if not u["is_banned"]]
            us.sort(key=lambda u: -u["winnings"])
            return [{"rank": i + 1, **pick(u, "username winnings")} for i, u in enumerate(us)]
        if key == "GET /chat":
            return page("Support chat", "<p>Support chat (stand-in): leave a message</p>"
                        '<form><textarea name="message"></textarea><button>Send</button></form>')
        if key == "POST /auth/login":
            b = self.body()
            if blank(b.get("email")) or blank(b.get("password")):
                raise fail(400, "Email and password are required")
            e = b["email"].strip().lower()
            u = next((u for u in USERS.values() if u["email"].lower() == e), None)
            if not u or u["password"] != b["password"]:
                raise fail(401, "Invalid email or password")
            return login(u)
        if key == "POST /auth/register":
            b = self.body()
            if any(blank(b.get(k)) for k in ("username", "email", "password")):
                raise fail(400, "All fields are required")
            e, name = b["email"].strip(), b["username"].strip()
            if any(u["email"].lower() == e.lower() for u in USERS.values()):
                raise fail(409, "Email already registered")
            uid = max(USERS) + 1
            USERS[uid] = u = {"id": uid, "username": name, "email": e, "password": b["password"],
                              "balance": 0, "winnings": 0, "is_banned": False, "ban_reason": "",
                              "referral_code": re.sub(r"[^A-Z0-9]", "", name.upper()) + str(uid)}
            return login(u)
        if key == "GET /users/*":
            u = self.authed(allow_banned=True)
            if str(u["id"]) != arg:
                raise fail(403, "Forbidden")
            return pick(u, "id username email winnings referral_code is_banned ban_reason")
        if key in ("GET /pay/*", "POST /pay/*/paid"):
            o = ORDERS.get(arg)
            if not o:
                raise fail(404, "Order not found")
            if method == "POST":
                o["paid"] = True
                return {"ok": True}
            return page("Payment", "<p>Stand-in payment page: order %s, %s INR \u2014 not paid</p>"
                        '<p><a href="%s/payment-result?order_id=%s">Return to app</a></p>'
                        '<p><a href="rush24://payment-complete?order_id=%s&amp;status=cancelled">'
                        'Cancel</a></p>'
                        % (arg, o["pack"]["amount_inr"], BASE, arg, arg))
        if key not in ("GET /wallet", "GET /my-contests", "GET /transactions",
                       "GET /notifications", "POST /matches/*/join", "POST /orders",
                       "POST /orders/*/verify", "POST /withdraw"):
            raise fail(404, "Not found")
        u = self.authed()  # everything below needs a signed-in, not banned user
        uid = u["id"]
        if key == "GET /wallet":
            return money(u)
        if key == "GET /my-contests":
            return [match_view(MATCHES[mid], uid) for who, mid in reversed(JOINS) if who == uid]
        if key == "GET /transactions":
            return [pick(t, "id type amount note created_at")
                    for t in reversed(TXNS) if t["user_id"] == uid]
        if key == "GET /notifications":
            return [pick(n, "id title message created_at")
                    for n in D["notifications"] if n.get("user_id") in (None, uid)]
        if key == "POST /matches/*/join":
            m, name = get_match(arg), self.body().get("ingame_name")
            if blank(name):
                raise fail(400, "In-game name is required")
            if m["status"] != "upcoming":
                raise fail(409, "Match is not open for joining")
            if any(p["user_id"] == uid for p in m["players"]):
                raise fail(409, "Already joined")
            if m["joined_players"] >= m["total_players"]:
                raise fail(409, "Match is full")
            if u["balance"] < m["entry_fee"]:
                raise fail(402, "Not enough coins")
            u["balance"] -= m["entry_fee"]
            m["joined_players"] += 1
            m["players"].append({"user_id": uid, "ingame_name": name.strip()})
            JOINS.append((uid, m["id"]))
            add_txn(uid, "entry_fee", -m["entry_fee"], "Entry fee: " + m["title"])
            return money(u)
        if key == "POST /orders":
            pid = str(self.body().get("pack_id"))
            pack = next((p for p in D["coin_packs"] if str(p["id"]) == pid), None)
            if not pack:
                raise fail(404, "Coin pack not found")
            oid = "ORD%d" % (len(ORDERS) + 1)
            ORDERS[oid] = {"user_id": uid, "pack": pack, "paid": False, "credited": False}
            return {"order_id": oid, "payment_url": "%s/pay/%s" % (BASE, oid)}
        if key == "POST /orders/*/verify":
            o = ORDERS.get(arg)
            if not o or o["user_id"] != uid:
                raise fail(404, "Order not found")
            if not o["paid"]:
                raise fail(402, "Payment not completed")
            if not o["credited"]:
                o["credited"] = True
                u["balance"] += o["pack"]["total_coins"]
                add_txn(uid, "deposit", o["pack"]["total_coins"],
                        "Coin pack: " + o["pack"]["title"])
            return money(u)
        b = self.body()  # POST /withdraw
        amt = b.get("amount")
        ok = type(amt) in (int, float) or re.fullmatch(r"\d+(\.\d+)?", str(amt))
        amt = float(amt) if ok else 0.0
        if not amt > 0:
            raise fail(400, "Enter a valid amount")
        if blank(b.get("upi_id")):
            raise fail(400, "UPI id is required")
        if amt > u["winnings"]:
            raise fail(400, "Amount exceeds winnings")
        amt = int(amt) if amt.is_integer() else amt
        u["winnings"] -= amt
        add_txn(uid, "withdrawal", -amt, "Withdrawal to " + b["upi_id"].strip())
        return money(u)


server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
print("api stub on " + BASE, flush=True)
server.serve_forever()
