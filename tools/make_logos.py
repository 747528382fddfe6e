#!/usr/bin/env python3
"""Writes the placeholder splash logos (one solid shape each) into src/main/res/drawable."""
import os, struct, zlib

def png(path, w, h, pixel):
    raw = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res", "drawable")
clear = (0, 0, 0, 0)
# operator logo: an orange disc
png(os.path.join(out, "operator_logo.png"), 160, 160,
    lambda x, y: (240, 140, 20, 255) if (x - 80) ** 2 + (y - 80) ** 2 < 72 ** 2 else clear)
# publisher logo: a blue diamond
png(os.path.join(out, "solsatra_logo.png"), 160, 160,
    lambda x, y: (30, 90, 200, 255) if abs(x - 80) + abs(y - 80) < 76 else clear)
