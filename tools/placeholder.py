#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (square or circle) in one colour.
Usage: placeholder.py OUT.png SIZE RRGGBB[AA] [circle]"""
import struct, sys, zlib

def png(path, size, rgba, circle):
    rows = []
    r = size / 2.0
    for y in range(size):
        row = b"\0"
        for x in range(size):
            inside = not circle or (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= r * r
            row += bytes(rgba) if inside else b"\0\0\0\0"
        rows.append(row)
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

if __name__ == "__main__":
    c = sys.argv[3]
    rgba = [int(c[i:i + 2], 16) for i in range(0, len(c), 2)] + ([255] if len(c) == 6 else [])
    png(sys.argv[1], int(sys.argv[2]), rgba, len(sys.argv) > 4 and sys.argv[4] == "circle")
