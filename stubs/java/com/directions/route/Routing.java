// Stand-in for the com.directions.route library's Routing: the app only declares a field of this
// type, so it is empty.
package com.directions.route;

/**
 * Empty, unlike the library's Routing.
 */
public class Routing {
}
