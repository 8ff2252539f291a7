# Stands in for the clusterware's own knowledge of the cluster: the shared part of the stand-in
# commands (sourced by nodes, rsh and rcp), which reads the cluster config file $CONF.
#
# Config file (properties, one key=value a line, # comments, keys ignore case):
#   nodes=node1 node2                   the nodes of the cluster
#   localnode=node1                     the node this machine is
#   node.<node>.root=/some/dir          the directory that stands for the node's file system
#                                       (the local node's is / when not given)
#   node.<node>.host=host1              the node's host name
#   node.<node>.vip=host1-vip           the node's VIP host name
#   crshome=/path                       the clusterware home
#   crs.instantiated.homes=/oh1 /oh2    homes whose state dirs are named by node
#   db.<db_unique_name>.instances=node1:SID1 node2:SID2
# A path is on shared storage when it is the same on all nodes, e.g. a symlink in a node's root
# to the local path.

# conf_get KEY: prints the value of KEY (the last one wins); fails when KEY is not set.
conf_get() {
  awk -v k="$1" '
    { line = $0; sub(/^[ \t]+/, "", line) }
    line ~ /^#/ || index(line, "=") == 0 { next }
    { key = substr(line, 1, index(line, "=") - 1); sub(/[ \t]+$/, "", key)
      if (tolower(key) == tolower(k)) {
        v = substr(line, index(line, "=") + 1); sub(/^[ \t]+/, "", v); sub(/[ \t]+$/, "", v); found = 1 } }
    END { print v; exit !found }' "$CONF"
}

# in_list WORD LIST: true when WORD is in the blank-separated LIST (ignoring case).
in_list() {
  local x
  for x in $2; do [ "${x,,}" = "${1,,}" ] && return 0; done
  return 1
}

# node_root NODE: prints the node's root directory; fails when the node is unknown or its root
# is missing (the node cannot be reached).
node_root() {
  local r
  in_list "$1" "$(conf_get nodes)" || return 1
  r=$(conf_get "node.$1.root")
  if [ -z "$r" ] && [ "${1,,}" = "$(conf_get localnode | tr A-Z a-z)" ]; then r=/; fi
  [ -n "$r" ] && [ -d "$r" ] && printf '%s\n' "$r"
}

# map_arg ROOT ARG: sets REPLY to ARG with an absolute path (also NAME=/path) moved under ROOT.
map_arg() {
  local root=${1%/} a=$2
  REPLY=$a
  [ -z "$root" ] && return
  case "$a" in
    /*) REPLY=$root$a ;;
    *=/*) [[ ${a%%=*} =~ ^[A-Za-z_][A-Za-z0-9_]*$ ]] && REPLY=${a%%=*}=$root${a#*=} ;;
  esac
}
