#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (a filled circle or square) in one colour.
Usage: png.py OUT.png SIZE RRGGBB [circle|square]"""
import struct, sys, zlib

out, size, colour = sys.argv[1], int(sys.argv[2]), bytes.fromhex(sys.argv[3])
shape = sys.argv[4] if len(sys.argv) > 4 else "circle"
rows = b""
for y in range(size):
    row = b"\0"
    for x in range(size):
        r = size / 2
        inside = shape == "square" or (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= r * r
        row += colour + (b"\xff" if inside else b"\0")
    rows += row
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
with open(out, "wb") as f:
    f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))
