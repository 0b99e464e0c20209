#!/usr/bin/env python3
"""Bouchon du service d'adresse publique que lit Elixir (Informations, ElxInfos.CHECK_IP_SITE,
http://checkip.amazonaws.com) : à chaque GET, il répond l'adresse de l'appelant telle que ce
serveur la voit, suivie d'un saut de ligne. Il écoute sur 127.0.0.1:80 (ou l'adresse et le port
donnés en arguments) ; le fichier d'hôtes donné à Java envoie le nom du service sur 127.0.0.1."""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Adresse(BaseHTTPRequestHandler):
    def do_GET(self):
        corps = (self.client_address[0] + "\n").encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(corps)))
        self.end_headers()
        self.wfile.write(corps)


hote = sys.argv[1] if len(sys.argv) > 1 else "127.0.0.1"
port = int(sys.argv[2]) if len(sys.argv) > 2 else 80
HTTPServer((hote, port), Adresse).serve_forever()
