/*
 * Stand-in for the app's backend service, which can't be had here: server discovery and every
 * /api/v1, /api/v1.1, /api/v2 and /services/diagnostics path that the app's Retrofit interfaces call.
 * A small in-memory HTTP server on loopback (the JDK's HttpServer plus Gson). It keeps what the app
 * sends and answers from it in the JSON shapes of the app's response classes: records made by POST
 * get ids it makes, GET reads them, PUT changes them, DELETE removes them, uploaded files are served
 * back, lists are paged. Errors come as HTTP 4xx with {requestkey, retcode, retdesc}. Nothing is
 * canned: data that only the robot or the backend makes (robots, readings, pushes for a user,
 * policies, pages, system settings) is stored with seed(...) or the seed file of main.
 * Tests: StandInServer.shared() (ephemeral port, sets dsmn.service.url). Alone: main (port 8080).
 */
package com.gartenex.dinsowmini.host;

import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements HttpHandler {

    // Response shapes used by several routes (' stands for ", {x} for a path parameter or a field).
    private static final String ELDER = "{'elder_user_id':'$rec.elder_user_id','owner_user_id':'$rec.owner_user_id',"
            + "'robot_serial_no':'$rec.robot_serial_no','passcode':'$rec.passcode','pronoun_id':'$rec.pronoun_id','user_detail':'$rec',"
            + "'robot_ejabberd':'$doc:robots/{robot_serial_no}#ejabberd','monitor_line':'$doc:elders/{elder_user_id}/line',"
            + "'monitored_by_user_list':'$users:elders/{elder_user_id}/monitor','pending_requested_user_list':'$users:elders/{elder_user_id}/requestmonitor'}";
    private static final String USER = "{'user_id':'$rec.user_id','user_type':'$rec.user_type','created_user_id':'$rec.created_user_id',"
            + "'created_dt':'$rec.created_dt','status':'$rec.status','user_detail':'$rec','ejabberd':'$rec.ejabberd'}";
    private static final String CONTACT = "{'elder_user_id':'{e}','contact_list':['$rec']}";
    private static final String CONTACT_IMAGE = "{'elder_user_id':'{e}','contact_id':'{c}','profile_image_path':'$rec.profile_image_path'}";
    private static final String DRUG = "{'elder_user_id':'{e}','drug_usage':{'*':'$doc:elders/{e}/drugusage','drug_list':['$rec']}}";
    private static final String DRUG_IMAGE = "{'elder_user_id':'{e}','drug_id':'{d}','drug_image_path':'$rec.drug_image_path'}";
    private static final String REMINDER = "{'elder_user_id':'{e}','reminder_list':['$rec']}";
    private static final String WITH_ELDER = "{'*':'$rec','elder_user_id':'{e}'}";
    // a question is sent with choice1_text..choice3_text and read back with its choices as choice_list
    private static final String QUESTION = "{'*':'$rec','elder_user_id':'{e}','choice_list':['$rec.choice1_text','$rec.choice2_text','$rec.choice3_text']}";
    private static final String FILES = "{'total':'$n','request_size':'{size}','file_list':'$all'}";
    private static final String FILE_ITEM = "each={'*':'$rec','elder_user_id':'{e}','thumbnail_filename':'$rec.fullsize_filename'}";

    /*
     * Routes: VERB path op record-path [options] response. First match wins. Ops: new (POST: a record
     * under record-path, id from option id or the body), get, put (merge into an existing record), set
     * (merge, made if missing), field (body {fieldname, fieldvalue}), del, up (multipart file onto a
     * record), unfile, down (serve a stored file), list/page/range (children, paged by {size}/{last}/{dir}
     * or {start}/{end} over option dt), match (first record of a glob whose fields equal option where),
     * has ({@found} = option has exists), move (to option to), merge, tpl (response only).
     * Options: need/not=PATH:CODE (must / must not exist), 404=CODE, uniq=k1,k2:CODE (among siblings),
     * eq=KEY:CODE (the stored auth data KEY must name the sent one's device), with=KEY<PARAM (path parameter into the body),
     * map=TO<FROM (copy inside the record), name=/size= (file name and size fields of an upload),
     * f=KEY:VAL;KEY~VALS (filters), each=TEMPLATE (shape of list items), also=PATH>TEMPLATE, fx, dec, alt.
     */
    private static final String[] ROUTES = {
        "GET /api/v1/servers/{cc}/{tz}/{auth} tpl - {'request_country_code':'{cc}','request_timezone_offset':'{tz}','server_id':'{@url}',"
            + "'server_country_code':'{cc}','server_country_desc':'{@country}','server_timezone_offset':'{tz}','service_server':'{@url}',"
            + "'ejabberd_server':'{@xmpp.host}','ejabberd_port':'{@xmpp.port}','ejabberd_server_node':'{@xmpp.domain}','stun':[],'turn':[]}",
        // elders
        "POST /api/v1/elders new elders id=elder_user_id map=owner_user_id<created_user_id "
            + "also=elders/{elder_user_id}/monitor/{@user}>{'user_id':'{@user}','elder_user_id':'{elder_user_id}','role':'owner'} " + ELDER,
        "GET /api/v1/elders/search/{type}/{q} match elders/* where=elder_user_id|name|mobile_phone|home_phone:{q} 404=DSMN1003 {'elder_list':[{'*':'$rec','user_detail':'$rec'}]}",
        "GET /api/v1/elders/sound/{t}/{id}/file/{lang} down sounds/{t}/{id}/{lang}",
        "GET /api/v1/elders/{e} get elders/{e} " + ELDER,
        "PUT /api/v1/elders/{e}/updateall put elders/{e} " + ELDER,
        "PUT /api/v1/elders/{e}/robot put elders/{e} " + ELDER,
        "POST /api/v1/elders/{e}/profile up elders/{e} name=profile_image_path {'elder_user_id':'{e}','profile_image_path':'$rec.profile_image_path'}",
        "GET /api/v1/elders/{e}/profile down elders/{e}",
        "GET /api/v1/elders/{e}/monitor get elders/{e} " + ELDER,
        "GET /api/v1/elders/{e}/requestmonitor get elders/{e} need=elders/{e}/requestmonitor:DSMN1003 " + ELDER,
        "POST /api/v1/elders/{e}/requestmonitor new elders/{e}/requestmonitor id=monitor_user_id need=users/{monitor_user_id}:DSMN9014 "
            + "not=elders/{e}/monitor/{monitor_user_id}:DSMN9037 with=elder_user_id<e map=user_id<monitor_user_id,request_user_id<created_user_id,request_dt<created_dt "
            + "{'elder_user_id':'{e}','monitor_user_id':'$rec.monitor_user_id','role':'$rec.role'}",
        "DELETE /api/v1/elders/{e}/requestmonitor/{u} del elders/{e}/requestmonitor/{u} {'elder_user_id':'{e}','monitor_user_id':'{u}'}",
        "DELETE /api/v1/elders/{e}/monitor/{u} del elders/{e}/monitor/{u} {'elder_user_id':'{e}','monitor_user_id':'{u}'}",
        "GET /api/v1/elders/{e}/contacts list elders/{e}/contacts {'elder_user_id':'{e}','contact_list':'$all'}",
        "POST /api/v1/elders/{e}/contacts new elders/{e}/contacts id=contact_id uniq=contact_name:DSMN9028 " + CONTACT,
        "GET /api/v1/elders/{e}/contacts/{c} get elders/{e}/contacts/{c} " + CONTACT,
        "PUT /api/v1/elders/{e}/contacts/{c}/updateall put elders/{e}/contacts/{c} uniq=contact_name:DSMN9028 " + CONTACT,
        "DELETE /api/v1/elders/{e}/contacts/{c} del elders/{e}/contacts/{c} {'elder_user_id':'{e}','contact_id':'{c}'}",
        "POST /api/v1/elders/{e}/contacts/{c}/profile up elders/{e}/contacts/{c} name=profile_image_path " + CONTACT_IMAGE,
        "GET /api/v1/elders/{e}/contacts/{c}/profile down elders/{e}/contacts/{c}",
        "DELETE /api/v1/elders/{e}/contacts/{c}/profile unfile elders/{e}/contacts/{c} name=profile_image_path " + CONTACT_IMAGE,
        "POST /api/v1/elders/{e}/upload new elders/{e}/upload id=file_id name=fullsize_filename size=fullsize_filesize "
            + "map=uploaded_dt<created_dt,uploaded_user_id<created_user_id " + WITH_ELDER,
        "POST /api/v1/elders/{e}/upload/youtube new elders/{e}/upload id=file_id with=file_type<@youtube "
            + "map=fullsize_filename<link,uploaded_dt<created_dt,uploaded_user_id<created_user_id " + WITH_ELDER,
        "GET /api/v1/elders/{e}/upload/{cat}/downloaded/{size}/{last} page elders/{e}/upload dt=uploaded_dt f=category_id:{cat} " + FILE_ITEM + " " + FILES,
        "GET /api/v1.1/elders/{e}/upload/{cat}/downloaded/{size}/{last}/{dir}/{ft} page elders/{e}/upload dt=uploaded_dt "
            + "f=category_id:{cat};file_type~{ft} " + FILE_ITEM + " " + FILES,
        "GET /api/v1.1/elders/{e}/upload/{cat}/{size}/{last}/{dir} page elders/{e}/upload dt=uploaded_dt f=category_id:{cat} " + FILE_ITEM + " " + FILES,
        "GET /api/v1/elders/{e}/upload/{f}/thumb down elders/{e}/upload/{f}",
        "GET /api/v1/elders/{e}/upload/{cat}/{f} get elders/{e}/upload/{f} {'total':'$n','request_size':'$n','file_list':[" + FILE_ITEM.substring(5) + "]}",
        "DELETE /api/v1/elders/{e}/upload/{f} del elders/{e}/upload/{f} {'elder_user_id':'{e}','file_id':'{f}'}",
        "POST /api/v1/elders/{e}/drugs new elders/{e}/drugs id=drug_id uniq=drug_name:DSMN9016 " + DRUG,
        "GET /api/v1/elders/{e}/drugs list elders/{e}/drugs {'elder_user_id':'{e}','drug_usage':{'*':'$doc:elders/{e}/drugusage','drug_list':'$all'}}",
        "PUT /api/v1/elders/{e}/drugs field elders/{e}/drugusage {'elder_user_id':'{e}','fieldname':'$body.fieldname','fieldvalue':'$body.fieldvalue'}",
        "GET /api/v1/elders/{e}/drugs/{d} get elders/{e}/drugs/{d} " + DRUG,
        "PUT /api/v1/elders/{e}/drugs/{d} put elders/{e}/drugs/{d} uniq=drug_name:DSMN9016 " + DRUG,
        "DELETE /api/v1/elders/{e}/drugs/{d} del elders/{e}/drugs/{d} " + DRUG_IMAGE,
        "POST /api/v1/elders/{e}/drugs/{d}/image up elders/{e}/drugs/{d} name=drug_image_path " + DRUG_IMAGE,
        "GET /api/v1/elders/{e}/drugs/{d}/image down elders/{e}/drugs/{d}",
        "GET /api/v1/elders/{e}/health/stroke/{lang}/{size}/{last}/{dir} page elders/{e}/stroke dt=measured_dt "
            + "{'elder_user_id':'{e}','total_record':'$n','request_size':'{size}','request_record_found':'$k','direction':'{dir}','stroke_list':'$all'}",
        "GET /api/v1/elders/{e}/measurement/{type}/{size}/{last}/{dir} page elders/{e}/measurement dt=measure_dt f=measured_type:{type} "
            + "{'elder_user_id':'{e}','measure_type':'{type}','total_record':'$n','request_size':'{size}','direction':'{dir}','measurement_list':'$all'}",
        "POST /api/v1/elders/{e}/line set elders/{e}/line with=setup_dt<@now,setup_user_id<@user {'elder_user_id':'{e}','monitor_line':'$rec'}",
        "DELETE /api/v1/elders/{e}/line del elders/{e}/line {'elder_user_id':'{e}'}",
        "GET /api/v1/elders/{e}/reminders list elders/{e}/reminders {'elder_user_id':'{e}','reminder_list':'$all'}",
        "GET /api/v1/elders/{e}/reminders/{r} get elders/{e}/reminders/{r} " + REMINDER,
        "PUT /api/v1/elders/{e}/reminders/{r}/enable put elders/{e}/reminders/{r} map=is_enabled<enable_flag "
            + "{'elder_user_id':'{e}','reminder_id':'{r}','is_enabled':'$rec.is_enabled','reminder_time':'$rec.reminder_time','reminder_dt':'$rec.reminder_dt'}",
        "DELETE /api/v1/elders/{e}/reminders/{r} del elders/{e}/reminders/{r} " + WITH_ELDER,
        "POST /api/v1.1/elders/{e}/reminders new elders/{e}/reminders id=reminder_id with=is_enabled<@on uniq=reminder_time,reminder_dt:DSMN9036 " + REMINDER,
        "PUT /api/v1.1/elders/{e}/reminders/{r} put elders/{e}/reminders/{r} uniq=reminder_time,reminder_dt:DSMN9036 " + REMINDER,
        "GET /api/v1.1/elders/{e}/reminders/{r}/thumbnail down elders/{e}/reminders/{r} alt=elders/{e}/upload/{uploaded_file_id}",
        "GET /api/v1.1/elders/{e}/reminders/{r}/files down elders/{e}/reminders/{r} alt=elders/{e}/upload/{uploaded_file_id}",
        "POST /api/v1.1/elders/{e}/reminders/{r}/video up elders/{e}/reminders/{r} name=alert_media_filename size=alert_media_filesize " + REMINDER,
        "POST /api/v1.1/elders/{e}/reminders/{r}/audio up elders/{e}/reminders/{r} name=alert_media_filename size=alert_media_filesize " + REMINDER,
        "POST /api/v1/elders/{e}/guessgame new elders/{e}/guessgame id=question_id " + QUESTION,
        "GET /api/v1/elders/{e}/guessgame list elders/{e}/guessgame each=" + QUESTION + " {'elder_user_id':'{e}','question_list':'$all'}",
        "GET /api/v1/elders/{e}/guessgame/{q} get elders/{e}/guessgame/{q} " + QUESTION,
        "PUT /api/v1/elders/{e}/guessgame/{q} put elders/{e}/guessgame/{q} " + QUESTION,
        "DELETE /api/v1/elders/{e}/guessgame/{q} del elders/{e}/guessgame/{q} " + QUESTION,
        "POST /api/v1/elders/{e}/guessgame/{q}/image up elders/{e}/guessgame/{q} name=question_image " + QUESTION,
        "GET /api/v1/elders/{e}/guessgame/{q}/image down elders/{e}/guessgame/{q}",
        "PUT /api/v2/elders/{e}/privacy/passcode put elders/{e} {'elder_user_id':'{e}','passcode':'$rec.passcode'}",
        "POST /api/v2/elders/{e}/status/videocall set elders/{e}/status {'elder_user_id':'{e}'}",
        "POST /api/v2/elders/{e}/configs/youtube-search-keyword/upload-content-category new elders/{e}/youtube id=category_id "
            + "{'elder_user_id':'{e}','category_id':'$rec.category_id'}",
        "GET /api/v2/elders/{e}/configs/youtube-search-keyword/upload-content-category/{cat} get elders/{e}/youtube/{cat} "
            + "{'elder_user_id':'{e}','youtube_configs':{'upload_contents':['$rec']},'created_dt':'$rec.created_dt',"
            + "'created_user_id':'$rec.created_user_id','last_updated_dt':'$rec.last_updated_dt','last_updated_user_id':'$rec.last_updated_user_id'}",
        "POST /api/v2/measurement/elders/{e} new elders/{e}/measurements id=measured_id {'elder_user_id':'{e}','measured_id':'$rec.measured_id'}",
        "GET /api/v2/measurement/elders/{e}/respiration get elders/{e}/respiration " + WITH_ELDER,
        "GET /api/v2/measurement/elders/{e}/{start}/{end} range elders/{e}/measurements dt=measured_dt "
            + "{'elder_user_id':'{e}','total_record':'$n','request_size':'$k','measurement_list':'$all'}",
        // robots, settings, policies, pages (made by the backend: seeded)
        "GET /api/v1/robots/{sn}/installedprogram get robots/{sn} {'robot_serial_no':'{sn}','installedprogram':'$rec.installedprogram'}",
        "GET /api/v2/robots/{sn}/status/online get robots/{sn}/status {'*':'$rec','robot_serial_no':'{sn}'}",
        "POST /api/v2/robots/{sn}/software/forceupdate set robots/{sn}/forceupdate need=robots/{sn}:DSMN1003 with=user_id<@user {'robot_serial_no':'{sn}'}",
        "GET /api/v2/menuorder/tenant/robots/{sn} get robots/{sn}/menuorder {'*':'$rec','robot_serial_no':'{sn}'}",
        "GET /api/v1/configurations list configurations {'config_list':'$all'}",
        "GET /api/v1/configurations/{id} get configurations/{id} {'config_list':['$rec']}",
        "GET /api/v1/configurations/sound/{t} get sounds/{t} {'*':'$rec','sound_type':'{t}','sound_list':'$sub:sounds/{t}'}",
        "GET /api/v1/configurations/disclaimer/{t}/{lang} get disclaimers/{t}/{lang} {'*':'$rec','disclaimer_type':'{t}'}",
        "GET /api/v1/configurations/apps/{t}/version get apps/{t} '$rec'",
        "GET /api/v1/configurations/pronoun/elderly/{lang} list pronouns/{lang} {'pronoun_list':'$all'}",
        "GET /api/v1/presettings/DRUG_UNIT get presettings/DRUG_UNIT '$rec'",
        "GET /api/v2/privacy/latest/owner get privacy/owner '$rec'",
        "GET /api/v2/privacy/latest/accept/{u} has privacy/user has=users/{u}/privacy/{version} "
            + "{'user_id':'{u}','version':'$rec.version','version_dt':'$rec.version_dt','accepted':'{@found}'}",
        "POST /api/v2/privacy/{ver}/accept/{lang} set users/{user_id}/privacy/{ver} with=version<ver '$rec'",
        "POST /api/v2/privacy/{ver}/accept/{lang}/owner set users/{user_id}/privacy-owner/{ver} with=version<ver '$rec'",
        "GET /api/v2/privacy/latest/file/{lang} down pages/privacy/{lang}",
        "GET /api/v2/privacy/latest/file/{lang}/owner down pages/privacy-owner/{lang}",
        "GET /api/v2/news/{kind}/{lang} down pages/news/{kind}/{lang}",
        // pushes, video call, diagnostics
        "POST /api/v1.1/push/token new pushes id=pushid {'pushid':'$rec.pushid'}",
        "POST /api/v1.1/push/node new pushes id=pushid {'pushid':'$rec.pushid'}",
        "GET /api/v1/push/users/{u} tpl - need=users/{u}/push:DSMN1003 "
            + "{'push_notification':{'alert':'$sub:users/{u}/push/alert','silence':'$sub:users/{u}/push/silence'}}",
        "POST /api/v1/videocall/ready/user set videocall/{user_id} {'user_id':'$rec.user_id','robot_serial_no':'$rec.robot_serial_no'}",
        "GET /services/diagnostics/v1.0/{id}/dinsowmini/{u} get users/{u}/diags/{id} {'diags':['$rec']}",
        "GET /services/diagnostics/v1.0/search/dinsowmini/{u}/{size}/{last} page users/{u}/diags dt=diag_dt {'diags':'$all'}",
        "GET /services/diagnostics/v1.0/search/dinsowmini/{u}/{size}/{last}/{dir} page users/{u}/diags dt=diag_dt {'data':'$all'}",
        // users (paths of lib/api/users and of DsmnUsersServiceApi / DsmnUsersServiceV1d1: see the README's list)
        "GET /api/v1/users/registered/{type}/{ext} match users/* where=facebook_user_id|google_user_id:{ext} "
            + "{'ext_user_id':'{ext}','ext_user_type':'{type}','registered':'{@found}','user_id':'$rec.user_id'}",
        "GET /api/v1/users/search/email/{email} match users/* dec=email where=email:{email} 404=DSMN1003 " + USER,
        "POST /api/v1/users/merge merge users/* 404=DSMN9014 " + USER,
        "POST /api/v1.1/users new users id=user_id fx=user uniq=email:DSMN9011 " + USER,
        "GET /api/v1/users/{u} get users/{u} 404=DSMN9014 " + USER,
        "PUT /api/v1/users/{u}/updateall put users/{u} 404=DSMN9014 " + USER,
        "DELETE /api/v1.1/users/{u} del users/{u} 404=DSMN9014 {'user_id':'{u}'}",
        "GET /api/v1/users/{u}/monitor list elders/*/monitor/{u} {'monitored_elder_list':'$all'}",
        "PUT /api/v1/users/{u}/monitor/{e}/{flag} del elders/{e}/monitor/{u} {'user_id':'{u}','elder_user_id':'{e}'}",
        "GET /api/v1/users/{u}/robots list robots f=owner_user_id:{u} each={'*':'$rec','elder_user_id':'$one:elders/*?robot_serial_no={robot_serial_no}#elder_user_id',"
            + "'elder_user_name':'$one:elders/*?robot_serial_no={robot_serial_no}#name','elder_profile_image_path':'$one:elders/*?robot_serial_no={robot_serial_no}#profile_image_path'} "
            + "{'owned_robot_list':'$all'}",
        "POST /api/v1.1/users/{u}/robots put robots/{robot_serial_no} with=owner_user_id<u "
            + "{'user_id':'{u}','robot_serial_no':'$rec.robot_serial_no','robot_detail':'$rec','robot_ejabberd':'$rec.ejabberd'}",
        "GET /api/v1/users/{u}/requestmonitor list elders/*/requestmonitor/{u} each={'*':'$rec','elder_user_name':'$doc:elders/{elder_user_id}#name',"
            + "'elder_profile_image_path':'$doc:elders/{elder_user_id}#profile_image_path','robot_serial_no':'$doc:elders/{elder_user_id}#robot_serial_no',"
            + "'request_user_name':'$doc:users/{request_user_id}#name'} {'pending_request_elder_list':'$all'}",
        "PUT /api/v1/users/{u}/requestmonitor/{inv} move elders/{inv}/requestmonitor/{u} to=elders/{inv}/monitor/{u} "
            + "{'user_id':'{u}','elder_user_id':'{inv}','role':'$rec.role'}",
        "DELETE /api/v1/users/{u}/requestmonitor/{inv} del elders/{inv}/requestmonitor/{u} {'user_id':'{u}','elder_user_id':'{inv}','role':'$rec.role'}",
        "PUT /api/v1/users/{u}/pushtoken set users/{u}/push-token "
            + "{'user_id':'{u}','device_type':'$rec.device_type','push_device_token':'$rec.token','token_type':'$rec.token_type'}",
        "GET /api/v1/users/{u}/logon/status/{auth} get users/{u}/logon need=users/{u}:DSMN9014 404=DSMN1007 with=auth<auth eq=auth:DSMN1007 {'*':'$rec','user_id':'{u}'}",
        "POST /api/v1/users/{u}/logon/{auth} set users/{u}/logon need=users/{u}:DSMN9014 with=auth<auth,logon_ext_user_type<@type eq=auth:DSMN9006 "
            + "map=logon_dt<last_updated_dt {'*':'$rec','user_id':'{u}'}",
        "DELETE /api/v1/users/{u}/logout/{auth} del users/{u}/logon {'user_id':'{u}'}",
        "DELETE /api/v1/users/{u}/forcelogout/{auth} del users/{u}/logon {'user_id':'{u}','old_ext_user_type':'$rec.logon_ext_user_type'}",
        "GET /api/v2/users/{u}/notify-settings/elders/{e} get users/{u}/notify/{e} {'user_id':'{u}','elder_user_id':'{e}','notification_settings':'$rec.notification_settings'}",
        "PUT /api/v2/users/{u}/notify-settings/elders/{e} set users/{u}/notify/{e} {'user_id':'{u}','elder_user_id':'{e}'}",
    };

    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final List<Route> TABLE = new ArrayList<>();
    static {
        for (String line : ROUTES) TABLE.add(new Route(line));
    }

    // The running server lives in the system class loader's copy of this class; Robolectric's
    // sandboxes load their own copies, which hand every call on to that one (JDK types only).
    private static final Class<?> HOME = homeClass(StandInServer.class);
    private static StandInServer running;
    private static volatile UnaryOperator<String> encrypt = s -> s, decrypt = s -> s;

    private final Map<String, JsonObject> docs = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private long lastMillis;
    private final String url;

    private StandInServer(String url) {
        this.url = url;
    }

    /** Starts the stand-in once per process on an ephemeral loopback port; returns its address. */
    public static synchronized String shared() {
        UnaryOperator<String> enc = s -> DsmnCrypto.encryptData(s), dec = s -> DsmnCrypto.decryptData(s);
        if (HOME != StandInServer.class) {
            remote("useCrypto", enc, dec);
            return (String) remote("shared");
        }
        useCrypto(enc, dec);
        if (running == null) running = start(0, true);
        return running.url;
    }

    /** Stores a record as POST would (for data that only the robot or the backend makes). */
    public static void seed(String path, JsonObject record) {
        seedJson(path, record.toString());
    }

    public static void seedJson(String path, String json) {
        if (HOME != StandInServer.class) { remote("seedJson", path, json); return; }
        StandInServer s = home();
        synchronized (s) {
            JsonObject rec = JsonParser.parseString(json).getAsJsonObject();
            if (!rec.has("created_dt")) rec.addProperty("created_dt", s.now());
            s.docs.put(path, rec);
        }
    }

    /** Stores a file (a download, a picture, a WebView page) at a record path. */
    public static void seedFile(String path, byte[] data, String contentType) {
        if (HOME != StandInServer.class) { remote("seedFile", path, data, contentType); return; }
        StandInServer s = home();
        synchronized (s) {
            s.files.put(path, data);
            s.fileTypes.put(path, contentType);
        }
    }

    /** The record stored at a path, or null. */
    public static JsonObject get(String path) {
        String json = getJson(path);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    public static String getJson(String path) {
        if (HOME != StandInServer.class) return (String) remote("getJson", path);
        StandInServer s = home();
        synchronized (s) {
            JsonObject rec = s.docs.get(path);
            return rec == null ? null : rec.toString();
        }
    }

    /** The records right under a path (or matching a glob with * segments), in stored order. */
    public static List<JsonObject> list(String path) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(listJson(path)).getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    public static String listJson(String path) {
        if (HOME != StandInServer.class) return (String) remote("listJson", path);
        StandInServer s = home();
        synchronized (s) {
            JsonArray a = new JsonArray();
            for (JsonObject o : s.find(path.contains("*") ? path : path + "/*")) a.add(o);
            return a.toString();
        }
    }

    public static void useCrypto(UnaryOperator<String> enc, UnaryOperator<String> dec) {
        encrypt = enc;
        decrypt = dec;
    }

    /** Runs the stand-in alone: [port (default 8080)] [seed file: JSON object of path → record, or → page text]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("dsmn.standin.port", 8080);
        useCrypto(s -> DsmnCrypto.encryptData(s), s -> DsmnCrypto.decryptData(s));
        running = start(port, false);
        if (args.length > 1) {
            String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonObject()) seed(e.getKey(), e.getValue().getAsJsonObject());
                else seedFile(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        }
        System.out.println("stand-in backend service at " + running.url + " (XMPP from dsmn.xmpp.host/port/domain)");
    }

    private static StandInServer start(int port, boolean daemon) {
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            StandInServer s = new StandInServer("http://127.0.0.1:" + http.getAddress().getPort());
            http.createContext("/", s);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(http::start);
            starter.setDaemon(daemon);
            starter.start();
            starter.join();
            System.setProperty("dsmn.service.url", s.url);
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in backend service could not start", e);
        }
    }

    private static StandInServer home() {
        if (running == null) shared();
        return running;
    }

    /** The copy of a stand-in class in the system class loader, where one instance serves every Robolectric sandbox. */
    static Class<?> homeClass(Class<?> standIn) {
        try {
            return Class.forName(standIn.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return standIn;
        }
    }

    private static Object remote(String name, Object... args) {
        return remote(HOME, name, args);
    }

    /** Calls a static method of the stand-in's system-class-loader copy. */
    static Object remote(Class<?> home, String name, Object... args) {
        try {
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
            }
            throw new IllegalStateException("no " + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String crypt(UnaryOperator<String> f, String s) {
        try {
            String r = f.apply(s);
            return r == null || r.isEmpty() ? s : r;
        } catch (Throwable t) { // the app's cipher needs Robolectric's provider; run alone, values stay as they are
            return s;
        }
    }

    // ---- requests ----

    private static final class Route {
        final String verb, op, at;
        final String[] pat;
        final Map<String, String> opt = new HashMap<>();
        final JsonElement tpl;

        Route(String line) {
            String[] t = line.split(" ");
            verb = t[0];
            pat = t[1].split("/", -1);
            op = t[2];
            at = t[3];
            int i = 4;
            for (; i < t.length && t[i].indexOf('=') > 0 && "{['".indexOf(t[i].charAt(0)) < 0; i++) {
                opt.put(t[i].substring(0, t[i].indexOf('=')), t[i].substring(t[i].indexOf('=') + 1));
            }
            tpl = i < t.length ? parse(String.join(" ", Arrays.copyOfRange(t, i, t.length))) : null;
        }

        Map<String, String> match(String v, String[] seg) {
            if (!verb.equals(v) || seg.length != pat.length) return null;
            Map<String, String> p = new HashMap<>();
            for (int i = 0; i < seg.length; i++) {
                if (pat[i].startsWith("{")) p.put(pat[i].substring(1, pat[i].length() - 1), seg[i]);
                else if (!pat[i].equals(seg[i])) return null;
            }
            return p;
        }
    }

    private static final class Ctx {
        final Map<String, String> p;
        JsonObject body = new JsonObject(), rec = new JsonObject();
        JsonArray all = new JsonArray();
        int n = 1, k = 1;
        byte[] data;
        String fname = "", ftype = "application/octet-stream";

        Ctx(Map<String, String> p) {
            this.p = p;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = JSON;
        try {
            byte[] in = readAll(ex.getRequestBody());
            synchronized (this) {
                Object r = serve(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestHeaders(), in);
                Object[] file = r instanceof Object[] ? (Object[]) r : new Object[] {r.toString().getBytes(StandardCharsets.UTF_8), JSON};
                out = (byte[]) file[0];
                type = (String) file[1];
            }
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, "DSMN9999", "stand-in: " + e);
            JsonObject err = new JsonObject();
            err.addProperty("requestkey", UUID.randomUUID().toString());
            err.addProperty("retcode", f.code);
            err.addProperty("retdesc", f.getMessage());
            status = f.status;
            out = err.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers one request: a JsonElement, or {bytes, content type} for a download. */
    private Object serve(String verb, String rawPath, Headers h, byte[] in) {
        String[] seg = rawPath.split("/", -1);
        for (int i = 0; i < seg.length; i++) {
            try {
                seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
            } catch (IOException e) {
                throw new Fail(400, "DSMN9999", "bad path");
            }
        }
        for (Route r : TABLE) {
            Map<String, String> p = r.match(verb, seg);
            if (p != null) return run(r, request(p, h, in));
        }
        throw new Fail(404, "DSMN9999", "the stand-in has no " + verb + " " + rawPath);
    }

    private Ctx request(Map<String, String> p, Headers h, byte[] in) {
        Ctx c = new Ctx(p);
        String token = h.getFirst("dinsow-access-token");
        if (token == null && h.getFirst("authorization") != null) token = h.getFirst("authorization").replaceFirst("^Bearer ", "");
        p.put("@user", caller(token));
        p.put("@type", h.getFirst("dinsow-token-type") == null ? "" : h.getFirst("dinsow-token-type"));
        p.put("@url", url);
        p.put("@now", now());
        p.put("@country", new Locale("", p.getOrDefault("cc", "")).getDisplayCountry(Locale.ENGLISH));
        p.put("@xmpp.host", System.getProperty("dsmn.xmpp.host", "localhost"));
        p.put("@xmpp.port", System.getProperty("dsmn.xmpp.port", "5222"));
        p.put("@xmpp.domain", System.getProperty("dsmn.xmpp.domain", "localhost"));
        p.put("@youtube", DsmnConstant.CONTENT_UPLOAD_FILE_TYPE_YOUTUBE);
        p.put("@on", "1");
        String ct = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        if (ct.startsWith("multipart/")) {
            multipart(in, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
        } else if (in.length > 0) {
            try {
                JsonElement b = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
                if (b.isJsonObject()) c.body = b.getAsJsonObject();
                // a birth date sent as yyyy-MM-dd is kept and answered as the service's UTC timestamp
                if (str(c.body, "birth_date").matches("\\d{4}-\\d{2}-\\d{2}")) c.body.addProperty("birth_date", str(c.body, "birth_date") + "T00:00:00.000Z");
            } catch (RuntimeException notJson) {
                throw new Fail(400, "DSMN9999", "the body is not JSON");
            }
        }
        return c;
    }

    private Object run(Route r, Ctx c) {
        for (String d : split(r.opt.get("dec"), ",")) c.p.put(d, crypt(decrypt, c.p.get(d)));
        for (String w : split(r.opt.get("with"), ",")) {
            String[] kv = w.split("<");
            c.body.addProperty(kv[0], c.p.getOrDefault(kv[1], ""));
        }
        String e = c.p.get("e"), user = c.p.get("@user");
        if (e != null && !user.isEmpty() && docs.containsKey("elders/" + e) && !docs.containsKey("elders/" + e + "/monitor/" + user)) {
            throw new Fail(403, "DSMN9026", "elder " + e + " is not monitored by user " + user);
        }
        for (String need : split(r.opt.get("need"), ";")) {
            if (!exists(fill(need.split(":")[0], c))) throw new Fail(404, need.split(":")[1], "no " + fill(need.split(":")[0], c));
        }
        for (String not : split(r.opt.get("not"), ";")) {
            if (exists(fill(not.split(":")[0], c))) throw new Fail(409, not.split(":")[1], "already " + fill(not.split(":")[0], c));
        }
        String at = fill(r.at, c);
        JsonObject old = docs.get(at);
        String missing = r.opt.getOrDefault("404", "DSMN1003");
        for (String eq : split(r.opt.get("eq"), ";")) {
            String key = eq.split(":")[0];
            if (old != null && old.has(key) && !device(str(old, key)).equals(device(str(c.body, key)))) throw new Fail(409, eq.split(":")[1], key + " differs");
        }
        switch (r.op) {
            case "new": {
                String key = r.opt.get("id"), id = str(c.body, key);
                if (id.isEmpty()) id = key.replace("_id", "") + ids.incrementAndGet();
                c.body.addProperty(key, id);
                at = at + "/" + id;
                if ("user".equals(r.opt.get("fx"))) mergeOffer(c.body);
                write(r, c, at, docs.get(at));
                if ("user".equals(r.opt.get("fx"))) newUser(c.rec);
                also(r, c);
                break;
            }
            case "put": case "up":
                if (old == null) throw new Fail(404, missing, "no " + at);
                write(r, c, at, old);
                break;
            case "set":
                write(r, c, at, old);
                break;
            case "field": {
                JsonObject sent = c.body;
                c.body = new JsonObject();
                c.body.add(str(sent, "fieldname"), sent.get("fieldvalue"));
                write(r, c, at, old);
                c.body = sent;
                break;
            }
            case "unfile":
                if (old == null) throw new Fail(404, missing, "no " + at);
                files.remove(at);
                c.body.addProperty(r.opt.get("name"), "");
                write(r, c, at, old);
                break;
            case "get": case "del": case "move": case "has":
                if (old == null) throw new Fail(404, missing, "no " + at);
                c.rec = old;
                if (r.op.equals("del") || r.op.equals("move")) remove(at);
                if (r.op.equals("move")) docs.put(fill(r.opt.get("to"), c), old);
                if (r.op.equals("has")) c.p.put("@found", String.valueOf(exists(fill(r.opt.get("has"), c))));
                break;
            case "down": {
                c.rec = old == null ? new JsonObject() : old;
                String from = files.containsKey(at) || r.opt.get("alt") == null ? at : fill(r.opt.get("alt"), c);
                if (!files.containsKey(from)) throw new Fail(404, missing, "no file at " + at);
                return new Object[] {files.get(from), fileTypes.getOrDefault(from, "application/octet-stream")};
            }
            case "match": case "merge": {
                String[] w = r.opt.getOrDefault("where", "email:{email}").split(":");
                String want = fill(w[1], c);
                c.rec = null;
                for (JsonObject o : find(at)) {
                    for (String key : w[0].split("\\|")) if (!want.isEmpty() && want.equalsIgnoreCase(str(o, key))) c.rec = o;
                }
                if (c.rec == null && r.opt.containsKey("404")) throw new Fail(404, missing, "no record with " + w[0] + " " + want);
                c.p.put("@found", String.valueOf(c.rec != null));
                if (c.rec == null) c.rec = new JsonObject();
                else if (r.op.equals("merge")) extIds(c.rec, str(c.body, "ext_user_type"), str(c.body, "ext_user_id"));
                break;
            }
            case "list": case "page": case "range":
                pageOf(r, c, at);
                break;
            default: // tpl
        }
        return render(r.tpl, c);
    }

    /** The device that auth data names: its parts after the action and the UTC time (UserUtils), decrypted as the app encrypts it. */
    private static String device(String auth) {
        String[] parts = crypt(decrypt, auth).split("\\|", 3);
        return parts.length < 3 ? auth : parts[2];
    }

    private void write(Route r, Ctx c, String at, JsonObject old) {
        JsonObject rec = old == null ? new JsonObject() : old.deepCopy();
        for (Map.Entry<String, JsonElement> kv : c.body.entrySet()) rec.add(kv.getKey(), kv.getValue());
        String now = now(), user = c.p.get("@user");
        if (old == null) {
            rec.addProperty("created_dt", now);
            rec.addProperty("created_user_id", user);
        }
        rec.addProperty("last_updated_dt", now);
        rec.addProperty("last_updated_user_id", user);
        if (c.data != null && r.opt.containsKey("name")) {
            String name = "f" + ids.incrementAndGet() + "_" + c.fname.replaceAll("[^\\w.-]", "_");
            files.put(at, c.data);
            fileTypes.put(at, c.ftype);
            rec.addProperty(r.opt.get("name"), name);
            if (r.opt.containsKey("size")) rec.addProperty(r.opt.get("size"), c.data.length);
        }
        for (String m : split(r.opt.get("map"), ",")) {
            String[] kv = m.split("<");
            if (rec.has(kv[1])) rec.add(kv[0], rec.get(kv[1]));
        }
        for (String u : split(r.opt.get("uniq"), ";")) {
            String[] keys = u.split(":")[0].split(",");
            for (JsonObject sib : find(at.substring(0, at.lastIndexOf('/')) + "/*")) {
                boolean same = sib != old && !str(rec, keys[0]).isEmpty();
                for (String key : keys) same &= str(rec, key).equals(str(sib, key));
                if (same) throw new Fail(409, u.split(":")[1], "another record has the same " + u.split(":")[0]);
            }
        }
        docs.put(at, rec);
        c.rec = rec;
    }

    private void also(Route r, Ctx c) {
        String a = r.opt.get("also");
        if (a == null) return;
        String path = fill(a.substring(0, a.indexOf('>')), c);
        if (!path.endsWith("/") && !path.contains("//")) docs.put(path, render(parse(a.substring(a.indexOf('>') + 1)), c).getAsJsonObject());
    }

    /** A new user: the signed-in account's id under its provider's key, and an XMPP account. */
    private void newUser(JsonObject u) {
        extIds(u, str(u, "ext_user_type"), str(u, "ext_user_id"));
        u.addProperty("status", 1); // DsmnUser.status is a number
        try {
            xmpp(u);
        } catch (Exception | LinkageError e) { // no XMPP server running (tools/xmpp-server.sh)
            System.err.println("stand-in: no XMPP account for " + str(u, "user_id") + ": " + e);
        }
    }

    /** Makes the user's XMPP account on the XMPP server (tools/xmpp-server.sh) and keeps it on the record; the password. */
    private static String xmpp(JsonObject u) throws Exception {
        JsonObject ejb = new JsonObject();
        ejb.addProperty("ejb_user_id", str(u, "user_id"));
        ejb.addProperty("ejb_pubsub_node", "user/" + str(u, "user_id"));
        u.add("ejabberd", ejb);
        String password = StandInRobot.register(str(u, "user_id"));
        ejb.addProperty("ejb_user_pwd", crypt(encrypt, password));
        return password;
    }

    /** For a user stored with seed: makes its XMPP account as for a new one; returns the plain password. */
    public static String xmppAccount(String userId) throws Exception {
        if (HOME != StandInServer.class) return (String) remote("xmppAccount", userId);
        StandInServer s = home();
        synchronized (s) {
            JsonObject u = s.docs.get("users/" + userId);
            if (u == null) throw new IllegalStateException("no users/" + userId);
            return xmpp(u);
        }
    }

    /** An e-mail already signed up with the other provider: the service offers a merge (DSMN9038 Google, DSMN9039 Facebook). */
    private void mergeOffer(JsonObject body) {
        String email = str(body, "email"), type = str(body, "ext_user_type");
        for (JsonObject u : find("users/*")) {
            if (email.isEmpty() || !email.equalsIgnoreCase(str(u, "email"))) continue;
            if (!"g".equals(type) && !str(u, "google_user_id").isEmpty()) throw new Fail(409, "DSMN9038", "e-mail signed up with Google");
            if (!"f".equals(type) && !str(u, "facebook_user_id").isEmpty()) throw new Fail(409, "DSMN9039", "e-mail signed up with Facebook");
        }
    }

    private static void extIds(JsonObject u, String type, String id) {
        u.addProperty("f".equals(type) ? "facebook_user_id" : "google_user_id", id);
    }

    private void pageOf(Route r, Ctx c, String at) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : find(at.contains("*") ? at : at + "/*")) {
            boolean keep = true;
            for (String f : split(r.opt.get("f"), ";")) {
                boolean in = f.contains("~");
                String[] kv = f.split(in ? "~" : ":");
                String want = fill(kv[1], c), got = str(o, kv[0]);
                if (!want.isEmpty()) keep &= in ? !got.isEmpty() && want.contains(got) : want.equals(got);
            }
            if (keep) l.add(o);
        }
        String dt = r.opt.get("dt");
        if (dt != null) l.sort(Comparator.comparing((JsonObject o) -> norm(str(o, dt))).reversed());
        else l.sort(Comparator.comparingLong(o -> o.has("seq") ? o.get("seq").getAsLong() : 0));
        c.n = l.size();
        if (r.op.equals("page")) {
            String last = norm(c.p.getOrDefault("last", ""));
            int size = Integer.parseInt(c.p.getOrDefault("size", "20"));
            if (size <= 0) size = Integer.MAX_VALUE; // the AI-nose search asks for 0 records: all of them
            List<JsonObject> sel = new ArrayList<>();
            for (JsonObject o : l) {
                int cmp = norm(str(o, dt)).compareTo(last);
                if (last.isEmpty() || ("1".equals(c.p.get("dir")) ? cmp > 0 : cmp < 0)) sel.add(o);
            }
            l = "1".equals(c.p.get("dir")) && !last.isEmpty() ? sel.subList(Math.max(0, sel.size() - size), sel.size())
                    : sel.subList(0, Math.min(size, sel.size()));
        } else if (r.op.equals("range")) {
            String from = norm(c.p.get("start")), to = norm(c.p.get("end"));
            l.removeIf(o -> norm(str(o, dt)).compareTo(from) < 0 || (norm(str(o, dt)).compareTo(to) > 0 && !norm(str(o, dt)).startsWith(to)));
        }
        if (l.isEmpty()) throw new Fail(404, "DSMN1003", "no data at " + at);
        c.k = l.size();
        JsonElement each = r.opt.containsKey("each") ? parse(r.opt.get("each")) : null;
        JsonObject keep = c.rec;
        for (JsonObject o : l) {
            c.rec = o;
            c.all.add(each == null ? o : render(each, c));
        }
        c.rec = keep;
    }

    // ---- templates ----

    private JsonElement render(JsonElement t, Ctx c) {
        if (t == null) return new JsonObject();
        if (t.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : t.getAsJsonObject().entrySet()) {
                JsonElement v = render(kv.getValue(), c);
                if (kv.getKey().equals("*") && v != null && v.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> s : v.getAsJsonObject().entrySet()) out.add(s.getKey(), s.getValue());
                } else if (v != null) {
                    out.add(kv.getKey(), v);
                }
            }
            return out;
        }
        if (t.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : t.getAsJsonArray()) {
                JsonElement v = render(e, c);
                if (v != null) out.add(v);
            }
            return out;
        }
        String s = t.getAsString();
        if (s.equals("$rec")) return c.rec.deepCopy();
        if (s.equals("$all")) return c.all;
        if (s.equals("$n")) return new JsonPrimitive(c.n);
        if (s.equals("$k")) return new JsonPrimitive(c.k);
        if (s.startsWith("$rec.")) return c.rec.get(s.substring(5));
        if (s.startsWith("$body.")) return c.body.get(s.substring(6));
        if (s.startsWith("$sub:") || s.startsWith("$find:")) {
            JsonArray a = new JsonArray();
            String path = fill(s.substring(s.indexOf(':') + 1), c);
            for (JsonObject o : find(s.startsWith("$sub:") ? path + "/*" : path)) a.add(o);
            return a;
        }
        if (s.startsWith("$users:")) { // caregivers: each record with its user's name, e-mail and pictures
            JsonArray a = new JsonArray();
            for (JsonObject o : find(fill(s.substring(7), c) + "/*")) {
                JsonObject item = docs.containsKey("users/" + str(o, "user_id")) ? docs.get("users/" + str(o, "user_id")).deepCopy() : new JsonObject();
                for (Map.Entry<String, JsonElement> kv : o.entrySet()) item.add(kv.getKey(), kv.getValue());
                a.add(item);
            }
            return a;
        }
        if (s.startsWith("$doc:") || s.startsWith("$one:")) {
            String[] pk = fill(s.substring(5), c).split("#");
            List<JsonObject> hits = s.startsWith("$one:") ? find(pk[0]) : new ArrayList<>();
            JsonObject o = s.startsWith("$one:") ? (hits.isEmpty() ? null : hits.get(0)) : docs.get(pk[0]);
            return o == null ? null : pk.length > 1 ? o.get(pk[1]) : o;
        }
        return new JsonPrimitive(fill(s, c));
    }

    private static final Pattern PLACE = Pattern.compile("\\{([@\\w.]+)\\}");

    /** Puts path parameters (then the record's, then the body's fields) in place of {name}. */
    private static String fill(String s, Ctx c) {
        Matcher m = PLACE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String k = m.group(1), v = c.p.get(k);
            if (v == null) v = str(c.rec, k);
            if (v.isEmpty()) v = str(c.body, k);
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        return m.appendTail(sb).toString();
    }

    // ---- store ----

    /** Records whose path matches a glob (* = one segment), optionally ?key=value. */
    private List<JsonObject> find(String glob) {
        String[] q = glob.split("\\?", 2);
        String[] g = q[0].split("/", -1);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> kv : docs.entrySet()) {
            String[] k = kv.getKey().split("/", -1);
            boolean ok = k.length == g.length;
            for (int i = 0; ok && i < k.length; i++) ok = g[i].equals("*") || g[i].equals(k[i]);
            if (ok && q.length > 1) ok = q[1].substring(q[1].indexOf('=') + 1).equals(str(kv.getValue(), q[1].substring(0, q[1].indexOf('='))));
            if (ok) out.add(kv.getValue());
        }
        return out;
    }

    private boolean exists(String path) {
        if (docs.containsKey(path) || files.containsKey(path)) return true;
        for (String k : docs.keySet()) if (k.startsWith(path + "/")) return true;
        return false;
    }

    private void remove(String path) {
        docs.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "/"));
        files.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "/"));
    }

    private String caller(String token) {
        if (token == null || token.isEmpty() || token.equals("-")) return "";
        for (JsonObject u : find("users/*")) {
            if (token.equals(str(u, "facebook_user_id")) || token.equals(str(u, "google_user_id")) || token.equals(str(u, "user_id"))) {
                return str(u, "user_id");
            }
        }
        return "";
    }

    /** Dates of the store, strictly increasing so that paging by date is exact. */
    private String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return ISO.format(Instant.ofEpochMilli(lastMillis));
    }

    // ---- helpers ----

    private static void multipart(byte[] b, String boundary, Ctx c) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, d, 0);
        while (i >= 0 && i + d.length + 2 <= b.length && b[i + d.length] != '-') {
            int head = i + d.length + 2, body = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head), next;
            if (body < 0 || (next = indexOf(b, d, body + 4)) < 0) break;
            String h = new String(b, head, body - head, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, body + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\";]*)").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(h);
            if (file.find()) {
                c.data = part;
                c.fname = file.group(1);
                if (type.find()) c.ftype = type.group(1).trim();
            } else if (name.find()) {
                c.body.addProperty(name.group(1), new String(part, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonElement parse(String template) {
        return JsonParser.parseString(template.replace('\'', '"'));
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o == null || key == null ? null : o.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    private static String norm(String date) {
        return date == null ? "" : date.replaceAll("[-:. T]", "");
    }

    private static List<String> split(String s, String sep) {
        return s == null ? new ArrayList<>() : Arrays.asList(s.split(sep));
    }
}
