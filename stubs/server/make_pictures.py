# Makes the stand-in server's sample pictures in data/: black lines on white, 300x300 RGB PNG.
import math, os, struct, zlib

S = 300

def png(path, px):
    raw = b"".join(b"\0" + bytes(v for p in row for v in p) for row in px)
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", S, S, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def seg(a, b, w):  # thick line from a to b
    def near(x, y):
        (ax, ay), (bx, by) = a, b
        dx, dy = bx - ax, by - ay
        t = max(0, min(1, ((x - ax) * dx + (y - ay) * dy) / float(dx * dx + dy * dy)))
        return math.hypot(x - ax - t * dx, y - ay - t * dy) <= w / 2.0
    return near

def poly(pts, w):
    segs = [seg(pts[i], pts[(i + 1) % len(pts)], w) for i in range(len(pts))]
    return lambda x, y: any(s(x, y) for s in segs)

def ellipse(cx, cy, rx, ry, w):
    return lambda x, y: abs(math.hypot((x - cx) / rx, (y - cy) / ry) - 1) * min(rx, ry) <= w / 2.0

def draw(path, shapes):
    png(path, [[(0, 0, 0) if any(s(x, y) for s in shapes) else (255, 255, 255) for x in range(S)] for y in range(S)])

def rect(x0, y0, x1, y1, w):
    return poly([(x0, y0), (x1, y0), (x1, y1), (x0, y1)], w)

def pictures(w):
    house = [rect(60, 140, 240, 260, w), poly([(50, 140), (150, 50), (250, 140)], w),
             rect(130, 190, 170, 260, w), rect(80, 165, 115, 200, w)]
    petals = [ellipse(150 + 58 * math.cos(a * math.pi / 2.5), 120 + 58 * math.sin(a * math.pi / 2.5), 30, 30, w)
              for a in range(5)]
    flower = [ellipse(150, 120, 30, 30, w), lambda x, y: any(p(x, y) for p in petals), seg((150, 198), (150, 285), w)]
    fish = [ellipse(140, 150, 90, 55, w), poly([(228, 150), (285, 100), (285, 200)], w), ellipse(90, 135, 9, 9, w)]
    return {"house": house, "flower": flower, "fish": fish}

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
for name, shapes in pictures(3).items():
    draw(os.path.join(out, name + ".png"), shapes)
    for n in range(1, len(shapes)):  # step n shows the first n parts
        draw(os.path.join(out, "%s_step%d.png" % (name, n)), shapes[:n])
for name, shapes in pictures(5).items():  # colouring pages: thicker lines; the fish has none
    if name != "fish":
        draw(os.path.join(out, name + "_color.png"), shapes)
