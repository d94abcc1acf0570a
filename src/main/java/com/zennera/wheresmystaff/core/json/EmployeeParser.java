/*
 * Builds one Employee from the first object of a JSON array response. It joins first and last name
 * into one display name and passes the other fields through as strings. Every key but ForceQr is
 * required, so any missing key, bad JSON or an empty array makes the result null.
 */
package com.zennera.wheresmystaff.core.json;

import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeParser implements Parser<Employee> {
    @Override
    public Employee parse(String s) {
        Employee employee = null;
        try {
            JSONArray jArray = new JSONArray(s);
            // Only element 0 is read; further elements are ignored, and an empty array throws
            // here.
            JSONObject response = jArray.getJSONObject(0);

            // ForceQr is the only optional field and defaults to "0"; the name is joined as
            // "FirstName LastName" with one space.
            employee = new Employee(
                    response.getString("EmployeeID"),
                    response.getString("FirstName") + " " + response.getString("LastName"),
                    response.getString("CompanyName"),
                    response.getString("IsCheckedIn"),
                    response.getString("Code"),
                    response.getString("Logo"),
                    response.getString("Type"),
                    response.getString("Tag"),
                    response.getString("companyLat"),
                    response.getString("companyLong"),
                    response.getString("CheckoutVerification"),
                    response.getString("IsRealTime"),
                    response.getString("MarginError"),
                    response.optString("ForceQr", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers must handle null, which stands for every parse failure.
        return employee;
    }
}
