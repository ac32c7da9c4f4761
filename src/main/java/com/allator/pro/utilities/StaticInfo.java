package com.allator.pro.utilities;

import com.allator.pro.apiManager.vo.AuthenticateVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.apiManager.vo.TradeVo;
import com.allator.pro.apiManager.vo.UserVo;

/**
 * Session state shared by the screens. user is loaded by ping (and replaced by the calls that
 * update the user); job is the job being worked on; selectedService is the trade picked for a new
 * job. All of it is lost when the process is recreated, which Utility.checkInstance handles.
 */
public class StaticInfo {
    public static UserVo user;
    public static JobVo job;
    public static TradeVo selectedService;
    /**
     * The signed-in user as an AuthenticateVo (with its franchise). Nothing fills it: the signed-in
     * user is user, which the broadcasts send. Only the unused RequestMessageAdapter reads it.
     */
    public static AuthenticateVo authenticateVoLocal;

    /**
     * An employee's account points at the owner's account through ownerUserId; the owner has none
     * or their own.
     */
    public static boolean isCompanyOwner() {
        return user != null && (user.getOwnerUserId() == null || user.getOwnerUserId().equals(user.getAuthUserId()));
    }

    /**
     * First and last name. A profile never personalised still carries the default "iTrust" name.
     */
    public static String getUserName() {
        if (user == null) {
            return "";
        }
        String firstName = user.getFirstName() != null ? user.getFirstName() : "";
        String lastName = user.getLastName() != null ? user.getLastName() : "";
        return (firstName + " " + lastName).trim();
    }

    /**
     * The company's web page address, or null while the company has no short URL.
     */
    public static String getShortUrl() {
        if (user == null || user.getCompany() == null) {
            return null;
        }
        return user.getCompany().getShortUri();
    }

    /**
     * How many employees the current plan allows: the units bought with the first plan that has
     * any, else 0.
     */
    public static int getNoOfEmployees() {
        if (user != null && user.getPlans() != null) {
            for (PlanVo planVo : user.getPlans()) {
                if (planVo.getNumberOfUnits() != null) {
                    return planVo.getNumberOfUnits();
                }
            }
        }
        return 0;
    }
}
