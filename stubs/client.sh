# Stand-in for a competitor's client: reads the level up to the empty line, then sends
# the joint actions of the file named by $1, one a line, reading the reply after each.
while IFS= read -r line && [ -n "$line" ]; do :; done
while read -r move <&3; do
    echo "$move"
    read -r reply || exit
done 3< "$1"
