#!/usr/bin/env python3
"""Stand-in for the bop backend (https://api.example/v1/bop/), which can't be had here.

Serves the five POST paths under /v1/bop/ on 127.0.0.1, computing every answer from the users and
trips in data.json beside this file. Usage: python3 stubs/server.py [port]   (default 8765)
"""
import json, os, sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
PAGE = 3  # paid trips per page of payment history


def millis(day):
    return int(datetime.strptime(day, "%Y-%m-%d").replace(tzinfo=timezone.utc).timestamp() * 1000)


def value(trip):
    return round(trip["principal"] + trip["fee"], 2)


def sums(trips):
    principal = sum(t["principal"] for t in trips)
    fee = sum(t["fee"] for t in trips)
    gst = sum(t["gst"] for t in trips)
    profit = fee - gst
    return {"principal": round(principal, 2), "fee": round(fee, 2), "gst": round(gst, 2),
            "profit": round(profit, 2),
            "percentage": round(profit * 100 / principal, 2) if principal else 0.0}


def login(req, user):
    for u in DATA["users"]:
        if u["username"] == req.get("username") and u["password"] == req.get("password"):
            return {"responsestatus": 1, "response": "Signed in", "token": u["token"], "name": u["name"]}
    return {"responsestatus": 0, "response": "Wrong username or password"}


def version(req, user):
    return {"responsestatus": 1, "response": DATA["versionText"], "version": DATA["version"]}


def summary(req, user):
    paid = [t for t in user["trips"] if t.get("paiddate")]
    last = max((t["paiddate"] for t in paid), default="")
    cycle = [t for t in paid if t["paiddate"] == last]
    payable = dict(sums(cycle), date=last, payments=[
        {"amount": value(t), "tripdate": millis(t["tripdate"]), "paiddate": millis(t["paiddate"])} for t in cycle])
    return {"responsestatus": 1, "response": "", "payablesummary": payable, "reimbursesummary": sums(paid)}


def payment(req, user):
    paid = sorted((t for t in user["trips"] if t.get("paiddate")), key=lambda t: t["paiddate"], reverse=True)
    page = req.get("page", 0)
    rows = paid[page * PAGE:(page + 1) * PAGE]
    more = (page + 1) * PAGE < len(paid)
    return {"responsestatus": 1, "response": "", "currentpage": page + 1 if more else -1, "payment": [
        {"date": t["paiddate"], "tripdate": t["tripdate"], "tripvalue": value(t), "fee": str(t["fee"]),
         "principalamount": str(t["principal"]), "reimburse": t["reimburse"], "paymentstatus": t["paymentstatus"]}
        for t in rows]}


def futurepayment(req, user):
    unpaid = sorted((t for t in user["trips"] if not t.get("paiddate")), key=lambda t: t["paymentdate"])
    return {"responsestatus": 1, "response": "", "futurepayment": [
        {"paymentdate": millis(t["paymentdate"]), "tripdate": millis(t["tripdate"]),
         "paymentstatus": t["paymentstatus"], "tripvalue": value(t)} for t in unpaid]}


ROUTES = {"login": login, "version": version, "summary": summary, "payment": payment,
          "futurepayment": futurepayment}
SIGNED_IN = {"summary", "payment", "futurepayment"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = self.path.removeprefix("/v1/bop/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path not in ROUTES:
            self.send_error(404)
            return
        req = json.loads(body) if body else {}
        user = next((u for u in DATA["users"] if u["token"] == self.headers.get("authorization")), None)
        if path in SIGNED_IN and user is None:
            answer = {"responsestatus": 0, "response": "Unknown token", "currentpage": -1}
        else:
            answer = ROUTES[path](req, user)
        out = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print("bop stand-in on http://127.0.0.1:%d/v1/bop/" % server.server_port, flush=True)
    server.serve_forever()
