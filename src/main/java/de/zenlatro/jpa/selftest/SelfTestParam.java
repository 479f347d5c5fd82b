package de.zenlatro.jpa.selftest;

/**
 * Parameters of a service's self test; the services here have none.
 */
public class SelfTestParam {
}
