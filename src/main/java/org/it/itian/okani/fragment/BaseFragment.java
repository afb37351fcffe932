package org.it.itian.okani.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.utl.RegexUtil;

/**
 * Common Base Fragment
 */
public class BaseFragment extends Fragment{

    protected Context mContext;

    private int mPosition;

    /**
     * on Attach Fragment
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is null before onAttach and after onDetach, so it is only usable while
        // attached.
        this.mContext = context;
    }

    /**
     *  on Detach Fragment
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    /**
     *  set Position
     *  @param position
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     *  get Position
     *  @return mPosition
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * used to return appropriate error messages for the Email and Phone text entered.
     *
     * @param emailOrPhone
     * @return
     */
    protected String validateEmail(String emailOrPhone) {
        // The input passes if it is either a valid mobile number or a valid email.
        String retMessage = "";
        if(!RegexUtil.validateMobileNumber(emailOrPhone) && !RegexUtil.validateEmail(emailOrPhone)){
            retMessage = getString(R.string.err_msg_email_phone);
        }
        return retMessage;
    }

    /**
     * used to return appropriate error messages for the password text entered.
     *
     * @param password
     * @return
     */
    protected String validatePassword(String password) {
        String retMessage = "";
        if(!RegexUtil.validatePassword(password)){
            retMessage = getString(R.string.err_msg_password);
        }
        return retMessage;
    }

    /**
     * used to return appropriate error messages for the name entered.
     *
     * @param name
     * @return
     */
    protected String validateName(String name){
        String retMessage = "";
        if(!RegexUtil.validateName(name)){
            retMessage = getString(R.string.err_msg_name);
        }
        return retMessage;
    }

    /**
     * used to return appropriate error messages in case of selecting city
     * @param city
     * @return
     */
    protected String validateCity(City city){
        String retMessage = "";
        // Null or a negative id counts as no selection; an id of zero is accepted.
        if(city == null || city.getId() < 0){
            retMessage = getString(R.string.must_select_city);
        }
        return retMessage;
    }

    /**
     * append Two Strings in to single Sting
     * @param firstString
     * @param secondString
     * @return
     */
    public String appendStrings(String firstString, String secondString) {
        // Joins the two strings with " , " and skips blank parts: ("a","b") gives "a , b", ("
        // ","b") gives "b", ("a"," ") gives "a". A null argument throws.
        String retMessage = firstString;
        if(!secondString.trim().isEmpty()){
            if(retMessage.trim().isEmpty()){
                retMessage = secondString;
            }else{
                retMessage = retMessage + " , "+ secondString;
            }
        }
        return retMessage;
    }
}
