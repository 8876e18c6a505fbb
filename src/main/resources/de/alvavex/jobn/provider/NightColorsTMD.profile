deco.bg1=4060C0
deco.bg2=C0C0C0
deco.fg1=FFFFFF
deco.fg2=404040
main.bg=000000
main.fg=E0E0E0
navi.2nd=60C060
