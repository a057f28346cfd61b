/*
 * Class with no fields, constructors or methods of its own.
 */
package com.hw.client.jsecuredoor.audioproxy.test;

public class EchoPanel {
}
