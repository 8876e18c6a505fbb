deco.bg1=4060C0
deco.bg2=404040
deco.fg1=FFFFFF
deco.fg2=C0C0C0
main.bg=000000
main.fg=E0E0E0
navi.2nd=60C060
