deco.bg1=0000A0
deco.bg2=000000
deco.fg1=FFFFFF
deco.fg2=C0C0C0
main.bg=FFFFFF
main.fg=000000
navi.2nd=008000
