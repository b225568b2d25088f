#!/usr/bin/env bash
# Installs MariaDB when missing, starts it and creates the database and user of srb_config.xml.
set -e
export PATH="$PATH:/usr/sbin:/sbin"
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS srb CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'srb'@'localhost' IDENTIFIED BY 'srb';
CREATE USER IF NOT EXISTS 'srb'@'127.0.0.1' IDENTIFIED BY 'srb';
GRANT ALL ON srb.* TO 'srb'@'localhost';
GRANT ALL ON srb.* TO 'srb'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
