/*
 * Prints, for the user id in the first argument, each client answer in turn: the safety check, the
 * main unit and unit 1, all item ids, a page of 20 from offset 190, the processing, failed and
 * deleted lists, and last the deletion of the user's cached units.
 */
package com.eltevel.useritemsrv.example;

import com.eltevel.useritemsrv.client.UserItemClient;

import org.apache.log4j.BasicConfigurator;

/**
 * Calls the client's methods for one user, as a caller does: UserItemExample <uid> <app>.
 * Left without an app, the client logs its error and gives empty results.
 */
public class UserItemExample {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		// A missing or non-numeric first argument ends the run here with an exception, before any
		// client is built.
		int uid = Integer.parseInt(args[0]);
		UserItemClient client = new UserItemClient("useritemsrv.properties");
		client.setApp(args.length > 1 ? args[1] : null);
		System.out.println("safeCheck: " + client.safeCheck());
		System.out.println("getUserItemByOwnerId: " + client.getUserItemByOwnerId(uid));
		System.out.println("getUserItemByOwnerId(1): " + client.getUserItemByOwnerId(uid, 1));
		System.out.println("getItemSimplesByOwnerId: " + client.getItemSimplesByOwnerId(uid));
		System.out.println("getItemSimplesByOwnerId(1): " + client.getItemSimplesByOwnerId(uid, 1));
		System.out.println("getAllItemIdsByOwnerId: " + client.getAllItemIdsByOwnerId(uid));
		System.out.println("getItemSimplesByOwnerId(190, 20): " + client.getItemSimplesByOwnerId(uid, 190, 20));
		System.out.println("getProcessingItemsByUserId: " + client.getProcessingItemsByUserId(uid));
		System.out.println("getProcessFailItemsByUserId: " + client.getProcessFailItemsByUserId(uid));
		System.out.println("getAllDeletedItemsByUserId: " + client.getAllDeletedItemsByUserId(uid));
		System.out.println("getDeletedItemsByOwnerId(190, 20): " + client.getDeletedItemsByOwnerId(uid, 190, 20));
		// Runs last, so every read above has finished before the user's cached units are dropped.
		System.out.println("deleteUserItemCache: " + client.deleteUserItemCache(uid));
	}
}
