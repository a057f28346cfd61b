/*
 * Runs FooApplet from the command line. main prints the running threads, then prints usage and
 * stops when no arguments are given; otherwise it keeps the arguments as key/value pairs and calls
 * onInit, which starts the connection to the server.
 */
package com.cyvarel.clients.test;

import com.cyvarel.tools.ClientUtil;

/**
 * This class describes how to launch FooApplet from the command line.
 */
public class ClientTest extends FooApplet
{
	public  ClientTest(String[] args){
		cmdParams = args;
	}
	public static void main(String args[])
	{
		ClientUtil.printThreads();
		if(args == null || args.length == 0){
			usage();
			return;
		}
		ClientTest clientTest = new ClientTest(args);
		clientTest.onInit();
	} 

	public static void usage(){
		System.out.println("usage: java com.cyvarel.clients.test.ClientTest -server_url http://server.example:8080/cyvarel/com -rid 0-1120226426006");
		System.out.println("the server_url should be a running one, rid should be an existing resource ID");
	}
	
}
