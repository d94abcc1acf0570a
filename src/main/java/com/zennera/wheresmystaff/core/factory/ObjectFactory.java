/*
 * Builds CheckRecord instances for raw location fixes, geo, QR and NFC check events, and copies of
 * existing records, filling every positional slot with a string. Location fixes use constant
 * status, sent and realtime values. Check events take their status from the employee's current
 * check status and their realtime flag from employee.enabled.
 */
package com.zennera.wheresmystaff.core.factory;

import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;

/**
 * CheckRecord arguments are positional: id, userId, type, latitude, longitude, accuracy,
 * checkStatus, isSent, createDate, feedback, task, tagId, tryToSend,
 * isRealTime. New records use id "-1".
 */
public class ObjectFactory {

	/**
	 * Supplies the replacement tryToSend text when a record is copied.
	 */
	public interface TextProvider {

		String getText();
	}

	/**
	 * Same record as createLocation, but it takes the caller's timestamp string as is instead of
	 * DateUtils.now(). Use it when a fix is stored later than it was taken.
	 */
	public static CheckRecord createLocationWithDate(Employee employee, double latitude, double longitude, double accuracy, String createDate) {
		// The doubles are turned into strings by concatenation, so latitude 12.5 is stored as
		// "12.5".
		return new CheckRecord(
				"-1",
				employee.getId(),
				"0",
				"" + latitude,
				"" + longitude,
				"" + accuracy,
				"-1",
				"-1",
				createDate,
				"None",
				"None",
				"0",
				"0",
				"1"
		);
	}

	public static CheckRecord createLocation(Employee employee, double latitude, double longitude, double accuracy) {
		return new CheckRecord(
				"-1",
				employee.getId(),
				"0",
				"" + latitude,
				"" + longitude,
				"" + accuracy,
				"-1",
				"-1",
				DateUtils.now(),
				"None",
				"None",
				"0",
				"0",
				"1"
		);
	}

	/**
	 * Coordinates arrive already as strings and are stored unchanged, next to the scanned tagId.
	 */
	public static CheckRecord createQrRecord(Employee employee, String latitude, String longitude, String accuracy, String tagId) {
		return new CheckRecord(
				"-1",
				employee.getId(),
				"2",
				latitude,
				longitude,
				accuracy,
				flip(employee),
				"0",
				DateUtils.now(),
				"None",
				"None",
				tagId,
				"0",
				employee.enabled
		);
	}

	/**
	 * An NFC scan has no position, so latitude, longitude and accuracy are all "0". Only the tagId
	 * identifies where the check happened.
	 */
	public static CheckRecord createNfcRecord(Employee employee, String tagId) {
		return new CheckRecord(
				"-1",
				employee.getId(),
				"2",
				"0",
				"0",
				"0",
				flip(employee),
				"0",
				DateUtils.now(),
				"None",
				"None",
				tagId,
				"0",
				employee.enabled
		);
	}

	/**
	 * A geo check carries coordinates but no tag, so its tagId slot is "0".
	 */
	public static CheckRecord createGeoRecord(Employee employee, String latitude, String longitude, String accuracy) {
		return new CheckRecord(
				"-1",
				employee.getId(),
				"1",
				latitude,
				longitude,
				accuracy,
				flip(employee),
				"0",
				DateUtils.now(),
				"None",
				"None",
				"0",
				"0",
				employee.enabled
		);
	}

	// Returns the opposite of the employee's current check status.
	private static String flip(Employee employee) {
		// Any status other than "1", including "0" or "-1", yields "1".
		return employee.getCheckStatus().equals("1") ? "0" : "1";
	}

	/**
	 * Every field but tryToSend is carried over, including the id, so the copy still refers to the
	 * same stored record.
	 */
	public static CheckRecord copyWithTryToSend(CheckRecord in, TextProvider provider) {
		return new CheckRecord(
				in.id,
				in.userId,
				in.type,
				in.latitude,
				in.longitude,
				in.accuracy,
				in.checkStatus,
				in.isSent,
				in.createDate,
				in.feedback,
				in.task,
				in.tagId,
				provider.getText(),
				in.isRealTime
		);
	}

}
