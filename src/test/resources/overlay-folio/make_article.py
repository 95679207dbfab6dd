#!/usr/bin/env python3
# Builds folios/overlay-issue/1/overlays.zip, the article of the overlay tests (OverlaysTest): a
# one-page article with one overlay of each kind and tiny one-colour images, and writes the zip's
# size and md5 into folio.xml. It also builds folios/overlay-swipe/1: an article whose page is twice
# as large, then the same overlay article. Run from this folder after changing the article.
import hashlib, io, re, struct, zipfile, zlib

def png(rgb, w=4, h=4):
    chunk = lambda kind, data: struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

def bounds(x, y, w, h):
    return '<portraitBounds x="%d" y="%d" width="%d" height="%d"/>' % (x, y, w, h)

def overlay(kind, id, box, body):
    return '<overlay type="%s" id="%s"><description>%s</description>%s%s</overlay>\n' % (kind, id, id, bounds(*box), body)

def image(id, box, file):
    return overlay('image', id, box, '<portraitAsset width="%d" height="%d">%s</portraitAsset>' % (box[2], box[3], file))

overlays = (
    image('photo', (10, 90, 60, 40), 'images/red.png')
    + overlay('hyperlink', 'link', (80, 90, 60, 40), '<url>http://example.com/varsity</url>')
    + overlay('button', 'next', (150, 90, 60, 40), '<portraitNormalAsset width="60" height="40">images/blue.png</portraitNormalAsset>'
              '<binding event="click"><goToState overlay="slides" state="two"/></binding>')
    + overlay('slideshow', 'slides', (10, 140, 140, 100), '<autoStart>true</autoStart><interval>1</interval>'
              '<state id="one">' + image('slide-one', (0, 0, 140, 100), 'images/green.png') + '</state>'
              '<state id="two">' + image('slide-two', (0, 0, 140, 100), 'images/yellow.png') + '</state>')
    + overlay('webview', 'web', (160, 140, 150, 100), '<url>web/index.html</url>')
    + overlay('video', 'film', (10, 250, 140, 100), '<url>media/film.mp4</url>')
    + overlay('audio', 'song', (160, 250, 60, 60), '<url>media/song.mp3</url>')
    + overlay('imageSequence', 'spin', (230, 250, 80, 60), '<autoStart>true</autoStart><autoStartDelay>2</autoStartDelay>'
              '<framesPerSecond>10</framesPerSecond><loop>true</loop><frame>spin/1.png</frame><frame>spin/2.png</frame>')
    + overlay('scrollableFrame', 'frame', (10, 360, 140, 100), '<portraitAsset width="280" height="300">images/white.png</portraitAsset>')
    + overlay('imagePan', 'map', (160, 360, 150, 100), '<portraitAsset width="450" height="300">images/cyan.png</portraitAsset>'
              '<portraitInitialViewport x="0" y="0" width="150" height="100"/><anchorPoint x="0" y="0"/>'))

manifest = ('<?xml version="1.0" encoding="UTF-8"?>\n<article><formatVersion>1.7</formatVersion>'
            '<targetDimensions>1024x768</targetDimensions><orientations>portrait</orientations>\n'
            '<portrait layout="vertical" smoothScrolling="false"><tile><content type="raster" width="320" height="480">page.png</content></tile></portrait>\n'
            '<overlays>\n' + overlays + '</overlays></article>\n')

files = {
    'manifest.xml': manifest.encode(),
    'page.png': png((128, 128, 128)),
    'images/red.png': png((255, 0, 0)), 'images/blue.png': png((0, 0, 255)), 'images/green.png': png((0, 255, 0)),
    'images/yellow.png': png((255, 255, 0)), 'images/white.png': png((255, 255, 255)), 'images/cyan.png': png((0, 255, 255)),
    'spin/1.png': png((255, 0, 255)), 'spin/2.png': png((0, 0, 0)),
    'web/index.html': b'<html><body><a href="http://example.com/elsewhere" target="_blank">Elsewhere</a></body></html>\n',
    'media/film.mp4': b'not really a film\n', 'media/song.mp3': b'not really a song\n',
}
def zipped(files):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as archive:
        for name, data in files.items():
            archive.writestr(zipfile.ZipInfo(name, (2025, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
    return out.getvalue()

data = zipped(files)
folder = 'folios/overlay-issue/1/'
open(folder + 'overlays.zip', 'wb').write(data)
xml = open(folder + 'folio.xml').read()
xml = re.sub(r'<downloadSize>\d+<', '<downloadSize>%d<' % len(data), xml)
xml = re.sub(r'<uncompressedSize>\d+<', '<uncompressedSize>%d<' % sum(map(len, files.values())), xml)
xml = re.sub(r'<md5>\w*<', '<md5>%s<' % hashlib.md5(data).hexdigest(), xml)
open(folder + 'folio.xml', 'w').write(xml)

big_files = {
    'manifest.xml': manifest.split('\n<overlays>')[0].replace('width="320" height="480"', 'width="640" height="960"').encode()
                    + b'</article>\n',
    'page.png': png((64, 64, 64)),
}
big = zipped(big_files)
article = ('<article><id>%s</id><index>%d</index><version>1</version><downloadPriority>high</downloadPriority>'
           '<downloadSize>%d</downloadSize><uncompressedSize>%d</uncompressedSize><md5>%s</md5><title>%s</title>'
           '<orientations>portrait</orientations><isTrustedContent>true</isTrustedContent></article>\n')
swipe = 'folios/overlay-swipe/1/'
open(swipe + 'big.zip', 'wb').write(big)
open(swipe + 'overlays.zip', 'wb').write(data)
open(swipe + 'folio.xml', 'w').write(
    '<?xml version="1.0" encoding="UTF-8"?>\n<!-- Built by make_article.py. -->\n'
    '<folio><id>overlay-swipe</id><version>1</version><formatVersion>1.7</formatVersion><articles>\n'
    + article % ('big', 0, len(big), sum(map(len, big_files.values())), hashlib.md5(big).hexdigest(), 'Big')
    + article % ('overlays', 1, len(data), sum(map(len, files.values())), hashlib.md5(data).hexdigest(), 'Overlays')
    + '</articles></folio>\n')
