/*
 * Collects the second registration step: a nickname, an optional referral code and a province,
 * city and area chosen from three cascading spinners, then posts them to the register endpoint.
 * onCreate reads the mobile number and box flag from the launching intent and fetches the
 * top-level location list. A selection in one spinner starts a fetch whose listener refills the
 * next spinner and its backing list. Each adapter's names are built from its list in order, so a
 * spinner position indexes the matching AddressEntity list. On a successful register reply the
 * returned token and number are handed to RegisterSuccessActivity.
 */
package com.elnero.cloud.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bean.AddressEntity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.view.CustomEditTextView;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = RegisterDetailsActivity.class.getName();

    private ImageView close;
    private CustomEditTextView nickInput;
    private EditText editText;//推荐号
    private Button to_success;

    private Spinner province, city, area;
    private ArrayAdapter proAda, cityAda, areaAda;
    /**
     * Each list holds the entries behind the spinner of the same name, in the same order as that
     * spinner's adapter, so the position passed to onItemSelected is used directly as a list
     * index.
     */
    private List<AddressEntity> provinceList, cityList, areaList;
    /**
     * Ids sent with the register request; they stay 0 until the user picks an entry at that level,
     * and picking a province resets cityId and areaId to 0 before the cities reload.
     */
    private int provinceId, cityId, areaId;

    private String mobile;
    private int isbox;
    /**
     * Substrings a nickname may not contain; isMask checks every entry.
     */
    private String[] maskWork = {"传联"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_details);
        initView();

        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        // The box flag defaults to 0 when the extra is absent and is later sent as isagree.
        isbox = intent.getIntExtra("box", 0);

        // The lists must exist before loaderAddress runs, because its listener appends to
        // provinceList.
        provinceList = new ArrayList<AddressEntity>();
        cityList = new ArrayList<AddressEntity>();
        areaList = new ArrayList<AddressEntity>();
        loaderAddress();
    }

    private void initView() {
        close = findViewById(R.id.close_register_details);
        province = findViewById(R.id.register_province);
        city = findViewById(R.id.register_city);
        area = findViewById(R.id.register_area);
        to_success = findViewById(R.id.register_to_success);
        nickInput = findViewById(R.id.register_details_nick);
        editText = findViewById(R.id.register_details_promo_code);

        close.setOnClickListener(this);
        to_success.setOnClickListener(this);
    }

    private void getprovince() {
        // Names are copied in list order so adapter index i always matches provinceList.get(i).
        String[] spro = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            spro[i] = provinceList.get(i).getName();
        }

        proAda = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spro);
        proAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(proAda);
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // City and area ids are cleared first so a city or area of the previous province
                // is not sent if the new lists fail to load.
                provinceId = provinceList.get(position).getId();
                cityId = 0;
                areaId = 0;
                // Requests the cities of this province; cityHttpListener then rebuilds the city
                // spinner, whose own selection starts the area request.
                loaderCity(provinceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_register_details:
                finish();
                break;
            case R.id.register_to_success:
                String name = nickInput.getText().toString();
                String recommend = editText.getText().toString();
                // An empty nickname only shows a message; the referral code may be empty and is
                // then left out of the request.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.toastLongMessage("请输入昵称");
                } else {
                    if (isMask(name)) {
                        ToastUtil.toastLongMessage("昵称不可包含传联等关键字");
                        return;
                    }
                    // Any id still 0 here means nothing was selected at that level.
                    userRegister(mobile, name, provinceId, cityId, areaId, isbox, recommend);
                }
                break;
        }
    }

    /**
     * @return true 代表包含屏蔽关键字
     */
    private boolean isMask(String str) {
        // Returns true at the first entry found anywhere in the nickname, so one masked keyword in
        // the middle of a longer name is enough to reject it; with no match after all entries it
        // returns false.
        for (int i = 0; i < maskWork.length; i++) {
            if (str.contains(maskWork[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the top-level location reply: an empty body shows a failure message, and only code
     * 200 with result.statusCode 1 fills the list; other replies are dropped silently.
     */
    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            if (TextUtils.isEmpty(data)) {
                ToastUtil.toastShortMessage("数据获取失败！");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                // Each array element is mapped by Gson onto AddressEntity; null
                                // results are skipped so the names array has no gaps.
                                AddressEntity entity = new Gson().fromJson(js.toString(), AddressEntity.class);
                                if (entity != null) {
                                    // provinceList is never cleared here; loaderAddress is called
                                    // only from onCreate, so it is filled once per activity.
                                    provinceList.add(entity);
                                }
                            }
                            getprovince();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    private void loaderAddress() {
        // locationId is left empty to request the top-level locations; the city and area requests
        // use the same endpoint with a parent id.
        String url = "http://203.0.113.10:9501/api/location?locationId=";
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * 加载市
     */
    private HttpListener cityHttpListener = new HttpListener() {
        // Unlike the province listener, this one has no empty-body branch; unparsable data lands
        // in the JSONException handler.
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        // The old cities are removed so a newly chosen province replaces them
                        // instead of appending.
                        if (cityList.size() > 0) {
                            cityList.clear();
                        }
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            AddressEntity entity = new Gson().fromJson(js.toString(), AddressEntity.class);
                            if (entity != null) {
                                cityList.add(entity);
                            }
                        }
                        String[] scity = new String[cityList.size()];
                        for (int i = 0; i < cityList.size(); i++) {
                            scity[i] = cityList.get(i).getName();
                        }
                        // A new adapter replaces the old one on each reload, which also replaces
                        // the list the spinner shows.
                        cityAda = new ArrayAdapter<String>(RegisterDetailsActivity.this, android.R.layout.simple_spinner_item, scity);
                        cityAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        city.setAdapter(cityAda);
                        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Only the city id changes here; the area request that follows
                                // replaces areaList and the area spinner.
                                cityId = cityList.get(position).getId();
                                loaderArea(cityId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a malformed reply the city spinner is emptied and cityId returns to 0 so no
                // city is sent for this province.
                cityList.clear();
                city.setAdapter(null);
                cityId = 0;
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    private void loaderCity(int id) {
        String url = "http://203.0.113.10:9501/api/location?locationId=" + id;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = cityHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * 加载区
     */
    private HttpListener areaHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        // Cleared before refilling so a newly chosen city replaces the previous
                        // city's areas.
                        if (areaList.size() > 0) {
                            areaList.clear();
                        }
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            AddressEntity entity = new Gson().fromJson(js.toString(), AddressEntity.class);
                            if (entity != null) {
                                areaList.add(entity);
                            }
                        }
                        String[] sarea = new String[areaList.size()];
                        for (int i = 0; i < areaList.size(); i++) {
                            sarea[i] = areaList.get(i).getName();
                        }
                        areaAda = new ArrayAdapter<String>(RegisterDetailsActivity.this, android.R.layout.simple_spinner_item, sarea);
                        areaAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        area.setAdapter(areaAda);
                        area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Selecting an area only records its id; it is the last level and
                                // starts no request.
                                areaId = areaList.get(position).getId();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    private void loaderArea(int id) {
        String url = "http://203.0.113.10:9501/api/location?locationId=" + id;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = areaHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * Reads result directly without checking code; statusCode 1 opens the password step, any other
     * value shows result.data as the message.
     */
    private HttpListener registerHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    JSONObject js = json.getJSONObject("data");
                    Intent intent = new Intent(RegisterDetailsActivity.this, RegisterSuccessActivity.class);
                    intent.putExtra("token", js.getString("token"));
                    // The number comes from handNum but is passed under the extra key chuanlian,
                    // which RegisterSuccessActivity reads back.
                    intent.putExtra("chuanlian", js.getString("handNum"));
                    startActivity(intent);
                } else {
                    ToastUtil.toastShortMessage(json.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * The three ids are boxed into Integer for the request; scene is fixed at 1, and recommendUser
     * is added only when a referral code was typed.
     */
    private void userRegister(String mobile, String nick, Integer province, Integer city, Integer area, int isagree, String recommend) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/register";
        param.param.add("mobile", mobile);
        param.param.add("name", nick);
        param.param.add("birthPlaceProvinceId", province);
        param.param.add("birthPlaceCityId", city);
        param.param.add("birthPlaceCountryId", area);
        param.param.add("scene", 1);
        param.param.add("isagree", isagree);
        if (!TextUtils.isEmpty(recommend)) {
            param.param.add("recommendUser", recommend);
        }

        param.httpListener = registerHttpListener;
        asyncHttpConnect.execute(param);
    }
}
