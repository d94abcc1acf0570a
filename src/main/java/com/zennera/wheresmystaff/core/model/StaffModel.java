/*
 * Holds one Employee and mirrors its string fields as typed ObservableValues. The constructor
 * reads the employee from the Accessor before it creates ObservableFields, because that
 * constructor reads the outer staff field. Each setter first writes the typed value back into the
 * held Employee as a string and then updates its observable. bindStaff drives every setter from
 * another Employee's fields. setStaff decides whether the held reference is replaced or only
 * refreshed.
 */
package com.zennera.wheresmystaff.core.model;

import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Accessor;
import com.zennera.wheresmystaff.lib_zennera.common.util.ParseUtils;

public class StaffModel {

	/**
	 * Inner, non-static class, so its setters read and write the enclosing model's staff.
	 */
	public class ObservableFields {

		protected ObservableValue<Integer> number = new ObservableValue<>(0);
		protected ObservableValue<String> label = new ObservableValue<>("");
		protected ObservableValue<String> code = new ObservableValue<>("");
		protected ObservableValue<Integer> status = new ObservableValue<>(0);

		protected ObservableValue<String> address = new ObservableValue<>("");
		protected ObservableValue<String> notes = new ObservableValue<>("");
		/**
		 * Backed by the employee's rank string. Likewise realTime mirrors enabled,
		 * checkOutValidation mirrors active, and forceQr mirrors flagged.
		 */
		protected ObservableValue<Integer> type = new ObservableValue<>(0);
		protected ObservableValue<String> detail = new ObservableValue<>("");
		protected ObservableValue<Double> latitude = new ObservableValue<>(0.0);
		protected ObservableValue<Double> longitude = new ObservableValue<>(0.0);
		protected ObservableValue<Boolean> realTime = new ObservableValue<>(false);
		protected ObservableValue<Double> distance = new ObservableValue<>(0.0);
		protected ObservableValue<Boolean> checkOutValidation = new ObservableValue<>(false);
		protected ObservableValue<Boolean> forceQr = new ObservableValue<>(false);

		/**
		 * With no employee held, every field keeps the default declared above (0, empty string,
		 * 0.0, false). Otherwise each one is rebuilt from the employee's strings through
		 * ParseUtils.
		 */
		public ObservableFields() {
			if (staff != null) {
				this.number = new ObservableValue<>(ParseUtils.toInt(staff.number));
				this.label = new ObservableValue<>(staff.label);
				this.code = new ObservableValue<>(staff.code);
				this.status = new ObservableValue<>(ParseUtils.toInt(staff.status));

				this.address = new ObservableValue<>(staff.address);
				this.notes = new ObservableValue<>(staff.notes);
				this.type = new ObservableValue<>(ParseUtils.toInt(staff.rank));
				this.detail = new ObservableValue<>(staff.detail);
				this.latitude = new ObservableValue<>(ParseUtils.toDouble(staff.latitude));
				this.longitude = new ObservableValue<>(ParseUtils.toDouble(staff.longitude));
				this.realTime = new ObservableValue<>(ParseUtils.toBoolean(staff.enabled));
				this.distance = new ObservableValue<>(ParseUtils.toDouble(staff.distance));
				this.checkOutValidation = new ObservableValue<>(ParseUtils.toBoolean(staff.active));
				this.forceQr = new ObservableValue<>(ParseUtils.toBoolean(staff.flagged));
			}
		}


		public ObservableValue<String> getLabel() {
			return label;
		}

		/**
		 * Every setter writes through to StaffModel.this.staff before it notifies observers, so a
		 * held Employee must exist. The Employee always ends up with the String.valueOf form; for
		 * example, setStatus(3) stores "3".
		 */
		public void setLabel(String label) {
			StaffModel.this.staff.label = label;
			this.label.setValue(label);
		}

		public ObservableValue<Integer> getStatus() {
			return status;
		}

		public void setStatus(Integer status) {
			StaffModel.this.staff.status = String.valueOf(status);
			this.status.setValue(status);
		}

		public void setType(Integer type) {
			StaffModel.this.staff.rank = String.valueOf(type);
			this.type.setValue(type);
		}

		public void setDetail(String detail) {
			StaffModel.this.staff.detail = detail;
			this.detail.setValue(detail);
		}

		public void setLatitude(Double latitude) {
			StaffModel.this.staff.latitude = String.valueOf(latitude);
			this.latitude.setValue(latitude);
		}

		public void setLongitude(Double longitude) {
			StaffModel.this.staff.longitude = String.valueOf(longitude);
			this.longitude.setValue(longitude);
		}

		public void setRealTime(Boolean realTime) {
			// The Boolean is written as "true" or "false", replacing whatever spelling enabled
			// held before. setCheckOutValidation and setForceQr do the same for active and
			// flagged.
			StaffModel.this.staff.enabled = String.valueOf(realTime);
			this.realTime.setValue(realTime);
		}

		public void setDistance(Double distance) {
			StaffModel.this.staff.distance = String.valueOf(distance);
			this.distance.setValue(distance);
		}

		public void setCheckOutValidation(Boolean checkOutValidation) {
			StaffModel.this.staff.active = String.valueOf(checkOutValidation);
			this.checkOutValidation.setValue(checkOutValidation);
		}

		public void setNotes(String notes) {
			StaffModel.this.staff.notes = notes;
			this.notes.setValue(notes);
		}

		public void setCode(String code) {
			StaffModel.this.staff.code = code;
			this.code.setValue(code);
		}

		public void setAddress(String address) {
			StaffModel.this.staff.address = address;
			this.address.setValue(address);
		}

		public void setNumber(int number) {
			StaffModel.this.staff.number = String.valueOf(number);
			this.number.setValue(number);
		}

		public void setForceQr(Boolean forceQr) {
			StaffModel.this.staff.flagged = String.valueOf(forceQr);
			this.forceQr.setValue(forceQr);
		}


		public ObservableValue<Boolean> getCheckOutValidation() {
			return checkOutValidation;
		}

		public ObservableValue<Boolean> getRealTime() {
			return realTime;
		}

		public ObservableValue<Boolean> getForceQr() {
			return forceQr;
		}

		public ObservableValue<Integer> getType() {
			return type;
		}

	}

	private ObservableFields observables;

	protected Employee staff;

	/**
	 * The staff field must be assigned first, since new ObservableFields() reads it to seed its
	 * values.
	 */
	public StaffModel(Accessor<Employee> store) {
		this.staff = store.get();
		this.observables = new ObservableFields();
	}

	/**
	 * Returns the live reference, so a caller's changes to it bypass the observables.
	 */
	public synchronized Employee getEmployee() {
		return this.staff;
	}

	/**
	 * A null argument drops the reference but leaves the observables at their last values. A
	 * non-null argument is adopted only when nothing is held yet. Otherwise the existing Employee
	 * object is kept and bindStaff copies the new values into it, so holders of that object see
	 * them.
	 */
	public void setStaff(Employee staff) {
		if (staff == null) {
			this.staff = null;
		} else {
			if (this.staff == null) this.staff = staff;
			bindStaff(staff);
		}
	}

	public ObservableFields getObservables() {
		return observables;
	}

	/**
	 * Reads from the argument and writes into the held Employee through the setters. For example,
	 * latitude "12.5" is parsed to 12.5, stored back as "12.5" and published. When the argument is
	 * the held object itself, each field round-trips through its typed form.
	 */
	public void bindStaff(Employee staff) {

		// number
		observables.setNumber(
				ParseUtils.toInt(staff.number)
		);

		// rank
		observables.setType(
				ParseUtils.toInt(staff.rank)
		);

		// detail
		observables.setDetail(
				staff.detail
		);

		// label
		observables.setLabel(
				staff.label
		);

		// notes
		observables.setNotes(
				staff.notes
		);

		// address
		observables.setAddress(
				staff.address
		);

		// code
		observables.setCode(
				staff.code
		);

		// latitude
		observables.setLatitude(
				ParseUtils.toDouble(staff.latitude)
		);

		// longitude
		observables.setLongitude(
				ParseUtils.toDouble(staff.longitude)
		);

		// enabled
		observables.setRealTime(
				ParseUtils.toBoolean(staff.enabled)
		);

		// status
		observables.setStatus(
				ParseUtils.toInt(staff.status)
		);

		// active
		observables.setCheckOutValidation(
				ParseUtils.toBoolean(staff.active)
		);

		// distance
		observables.setDistance(
				ParseUtils.toDouble(staff.distance)
		);

		// flagged
		observables.setForceQr(
				ParseUtils.toBoolean(staff.flagged)
		);
	}

}
