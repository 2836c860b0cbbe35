package com.zenlatia;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenlatia.model.User;

import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ErrorResponse;
import unnamed.LoginRequest;
import unnamed.Logger;
import unnamed.MembershipRequest;

/**
 * Process-wide holder of the membership token, its creation time and a login-in-progress flag;
 * shared through getInstance.
 */
public class SessionManager {
    public interface SessionListener{
        void onSuccess(String token);
        void onError();
    }
    public interface RegisterListener{
        void onSuccess();
        void onError(String error);
    }
    public interface ProgressListener{
        void onProgress(int percentage);
    }

    public String tag = SessionManager.class.getSimpleName();
    public static SessionManager instance;
    public SessionListener listener; //permettre de n'utiliser qu'un seul listener qu'importe le contexte
    public ProgressListener progressListener;
    public boolean loggingIn = false;
    public Long tokenTime = null; //Heure de création du token, permettant de définir son expiration
    public String token = null;


    /**
     * Creates the instance on first call; every later call returns that same object.
     */
    public static SessionManager getInstance(){
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public Long getTokenTime() {
        return tokenTime;
    }

    public String getToken() {
        return token;
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Sert à vérifier si le token est expiré
     * @return true si le token est expiré
     */
    public final boolean isTokenExpired(){
        // A null time means no token was ever recorded, so it counts as expired and forces a
        // login.
        if(getTokenTime() != null){
            // Elapsed time uses the same clock as setTokenTime in restoreSession (Date.getTime());
            // a difference of exactly 600 seconds is still valid.
            if((new Date().getTime()-getTokenTime()) > 600L * 1000L){
                Logger.tag(tag).debug("Token not valid because passed timer");
                return true;
            }else{
                Logger.tag(tag).debug("Token still valid");
                return false;
            }
        }else{
            Logger.tag(tag).debug("Token not valid because not existing");
            return true;
        }

    }

    /**
     * Permet de se connecter
     * @param email string
     * @param password string
     * @param callback qui retourne un token ou l'erreur
     */
    public void login(String email, String password, SessionListener callback){
        LoginRequest body = new LoginRequest(email,password);
        MainApp.membershipApi.login(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful status with an empty body is treated as a failed login.
                if(response.isSuccessful() && response.body().length()>0){
                    //Retour du call
                    MainApp.getUser().setMembershipToken(response.body());
                    MainApp.getUser().setMembershipId(response.body());
                    callback.onSuccess(response.body());
                }else{
                    // Erreur de login/mot de passe
                    try {
                        // The error body can be read only once; if reading fails it is only
                        // logged, and onError still fires.
                        Logger.tag(tag).error(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The listener gets no detail, so bad credentials and server errors look the
                    // same to callers.
                    callback.onError();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Erreur de connection
                t.printStackTrace();
                // Transport failures also end in the argument-free onError.
                callback.onError();
            }
        });


    }

    /**
     * Pour enregistrer un nouvel utilisateur
     * @param body MembershipRequest new user account
     * @param password password of the user
     * @param callback success, or the error message parsed from the ErrorResponse JSON
     */
    public void register(MembershipRequest body, String password,RegisterListener callback){
        //create account
        MainApp.membershipApi.register(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    //Create password for account
                    MainApp.membershipApi.password("Bearer " + response.body(),password).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if(response.isSuccessful()) {
                                callback.onSuccess();

                            }else {
                                //Erreur du call

                                ErrorResponse errorResponse =
                                        new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                                callback.onError(errorResponse.getErrorMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // Network failures pass Throwable.toString() as the message.
                            callback.onError(t.toString());
                        }
                    });


                }else{
                    //Erreur du call

                    ErrorResponse errorResponse =
                            new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                    callback.onError(errorResponse.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same as the password step: a transport failure is reported as the throwable's
                // text.
                callback.onError(t.toString());
            }
        });

    }

    /**
     * Vide les prefs sauvegardé du login
     * @param context
     */
    public void clearCredentials(Context context) {
        //Récupérer une clé pour encrypter les prefs
        MainApp.getUser();
        String secret = User.getSecret();
        // Both objects use the "bwRewardsPref" file. Email and password go through the encrypted
        // wrapper; the hasLoginKey flag goes through the plain editor.
        EncryptedPrefs prefrs = new EncryptedPrefs(context, "bwRewardsPref", secret, true);
        SharedPreferences.Editor prefsEdit = context.getSharedPreferences("bwRewardsPref",
                Context.MODE_PRIVATE).edit();
        prefrs.remove("email");
        prefrs.remove("password");
        // apply() writes in the background, unlike the commit() in
        // SiteLoginManager.clearLoginPrefs.
        prefsEdit.remove("hasLoginKey").apply();
    }
    // Setters
    /**
     * Permet de spécifier où retourner les resultats pour la prochaine requête
     * @param callback
     */
    public void setListener(SessionListener callback){
        this.listener = callback;
    }
    /**
     * Permet de spécifier où retourner le pourcentage pour la prochaine requête
     * @param callback
     */
    public void setProgressListener(ProgressListener callback){
        this.progressListener = callback;
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    public void setTokenTime(Long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Permet de se connecter automatiquement si les informations sont dans les prefs
     * @param activity
     */
    public void restoreSession(Context activity, SessionListener callback){
        MainApp.getUser();
        String secret = User.getSecret();
        EncryptedPrefs prefrs = new EncryptedPrefs(activity, "bwRewardsPref", secret, true);
        SharedPreferences prefs = activity.getSharedPreferences("bwRewardsPref", Context.MODE_PRIVATE);

        Logger.tag(tag).debug("Start persistent connexion");
        //Vérification si l'utilisateur a une connexion automatique
        if(prefs.getBoolean("hasLoginKey", false)){
            Logger.tag(tag).debug("User has login key");
            //Vérification de le token est encore valide
            if(isTokenExpired()){
                //Connexion à l'api
                if (prefrs.getString("email") != null) {
                    String email = prefrs.getString("email");
                    String password = prefrs.getString("password");
                    // Stays true until one of the login callbacks below resets it.
                    setLoggingIn(true);
                    login(email,password,new SessionListener(){
                        @Override
                        public void onError() {
                            setLoggingIn(false);
                            Logger.tag(tag).debug("Connexion failed, bad identification");
                            // An explicit callback takes precedence; the shared listener is
                            // notified only when callback is null, never both.
                            if(callback!= null)
                                callback.onError();
                            else if(listener != null)
                                listener.onError();
                        }

                        @Override
                        public void onSuccess(String token) {
                            // Token time is taken when the response arrives, not when the request
                            // was sent.
                            setTokenTime(new Date().getTime());
                            setToken(token);
                            setLoggingIn(false);
                            Logger.tag(tag).debug("new Token generated at : "+getTokenTime());
                            if(callback != null)
                                callback.onSuccess(token);
                            else if(listener != null)
                                listener.onSuccess(token);
                        }
                    });
                }
            }else{
                //Utiliser le token existant
                Logger.tag(tag).debug("Token is valid");
                if(callback != null)
                    callback.onSuccess(getToken());
                else if(listener != null)
                    listener.onSuccess(getToken());
            }
        }else{
            Logger.tag(tag).debug("User don't have persistent connexion" );
            // L'utilisateur n'a pas de connexion persistente
            //Ne rien faire
        }

    }
}
