/*
 * Handles one accepted connection. It reads the request line and headers, reads a body up to
 * Content-Length, and parses the query string and any url-encoded form body. It then looks up a
 * hook by lowercased method and normalized path. It writes back either the hook's response or a
 * JSON error object, with status 400 when no hook matches or 500 when the hook throws. The finally
 * block closes the streams and the socket.
 */
package com.pridemex.slingswap;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

class WebListener implements Runnable {
  static final boolean verbose = false;

  private Socket connect;

  public WebListener(Socket c) {
    connect = c;
  }

  @Override
  public void run() {
    BufferedReader in = null;
    PrintWriter out = null;
    BufferedOutputStream dataOut = null;
    String fullpath = null;
    String fullpath_cased = null;
    try {
      in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
      out = new PrintWriter(connect.getOutputStream());
      dataOut = new BufferedOutputStream(connect.getOutputStream());

      // Only the request line, such as 'GET /Stats?x=1 HTTP/1.1', is tokenized; the method is
      // uppercased, and the target is kept both as sent and lowercased.
      String input = in.readLine();
      if (input == null)
        return; // Input stream ended before anything else
      StringTokenizer parse = new StringTokenizer(input);
      String method = parse.nextToken().toUpperCase();
      fullpath_cased = parse.nextToken();
      fullpath = fullpath_cased.toLowerCase();

      // Icon requests are closed without any response or hook lookup.
      if (fullpath.equalsIgnoreCase("/favicon.ico")) {
        in.close();
        out.close();
        dataOut.close();
        connect.close();
        return;
      }

      // The target is joined to a placeholder host only so that URL can split out the query; the
      // original casing is kept so query values keep their case.
      URL requestUrl = new URL("http://api.example" + fullpath_cased);

      Request req = new Request();
      req.Method = method;
      // Copies the lowercased target after its first character up to '?', so '/Stats/Top/?a=1'
      // gives 'stats/top/'; the loops below then strip leading and trailing slashes to
      // 'stats/top', the same way RegisterHook normalizes keys.
      for (char c : fullpath.substring(1).toCharArray()) {
        if (c == '?')
          break;
        req.Path += c;
      }
      String path_final = "";
      for (char c : req.Path.toCharArray()) {
        if (c != '/' || path_final.length() != 0) {
          path_final += c;
        }
      }
      while (path_final.length() > 0 && path_final.substring(path_final.length() - 1, path_final.length()).equals("/"))
        path_final = path_final.substring(0, path_final.length() - 1);
      req.Path = path_final;
      // Headers are read only while ready() reports buffered input; reaching the blank line hands
      // off to the body read below and ends the loop.
      while (in.ready()) {
        String line = in.readLine();
        if (line.length() == 0) {
          // Body follows the blank line after the headers
          try {
            // A missing Content-Length (parseInt of null) or a non-numeric one throws
            // NumberFormatException, which leaves RawBody empty.
            int bodylen = Integer.parseInt(req.Headers.get("content-length"));
            char[] bodych = new char[8192];
            StringBuilder body = new StringBuilder();
            int read;
            // Grow with what arrives, up to the length, instead of allocating the length up front
            while (body.length() < bodylen && (read = in.read(bodych, 0, Math.min(bodych.length, bodylen - body.length()))) > 0) {
              body.append(bodych, 0, read);
              if (!in.ready())
                break;
            }
            req.RawBody = body.toString();
          } catch (NumberFormatException nfe) {

          }
          break;
        } else {
          String key = "";
          String value = "";
          boolean toval = false;
          // Splits at the first colon only, so 'Host: a:25560' gives key 'Host' and value '
          // a:25560', both trimmed later; a line with no colon, or with an empty side, is dropped.
          for (char c : line.toCharArray()) {
            if (c == ':' && !toval) {
              toval = true;
            } else {
              if (toval) {
                value += c;
              } else {
                key += c;
              }
            }
          }
          if (!key.trim().isEmpty() && !value.trim().isEmpty()) {
            req.Headers.put(key.trim().toLowerCase(), value.trim());
          }
        }
      }

      // Only the media type before any ';' parameters is compared, so
      // 'application/x-www-form-urlencoded; charset=UTF-8' still matches.
      if (req.Headers.get("content-type") != null && req.Headers.get("content-type").split(";")[0].trim().equalsIgnoreCase("application/x-www-form-urlencoded")) {
        // Build fake URL from form data
        System.out.println("Form data decoding");
        // Prefixing the raw body with '?' on a placeholder URL lets splitQuery parse it exactly
        // like a query string.
        URL fake_url = new URL("http://api.example/?" + req.RawBody);
        req.FormData = splitQuery(fake_url);
      }

      req.Query = splitQuery(requestUrl);

      // Same key format as RegisterHook; the path is already lowercase here.
      String hook_path = req.Method.toLowerCase() + "::" + req.Path;
      SlingHook hook = Slingswap.HookStorage.get(hook_path);

      SlingResponse res = new SlingResponse();

      if (hook != null) {
        try {
          SlingRequest request = new SlingRequest(req);
          hook.ProcessRequest(request, res);
        } catch (Exception e) {
          // Whatever the hook put in Data is discarded, so the error reply carries only the
          // version and the error.
          res.Data = new Storager();
          Storager err = new Storager();
          err.Add("type", "HOOK_EXCEPTION");
          err.Add("code", 1);
          err.Add("message", "The hook threw an exception while executing.");
          err.Add("exception_message", e.getLocalizedMessage());
          err.Add("hook", hook_path);
          res.Data.Add("version", "Slingswap V" + Slingswap.VERSION);
          res.Data.Add("error", err);
          res.Code = 500;
        }
      } else {
        Storager err = new Storager();
        err.Add("type", "BAD_REQUEST");
        err.Add("code", 0);
        err.Add("message", "Nothing hooks on this request path or method");
        res.Data.Add("version", "Slingswap V" + Slingswap.VERSION);
        res.Data.Add("error", err);
        res.Code = 400;
      }

      // send HTTP Headers
      out.println("HTTP/1.1 " + res.Code);
      out.println("Server: Slingswap API");
      out.println("Date: " + new Date());
      out.println("Content-type: application/json");
      out.println(); // blank line between headers and content, very important!
      out.flush(); // flush character output stream buffer
      // The body goes out on a separate byte stream over the same socket after the header writer
      // is flushed, which puts headers before the body; getBytes uses the platform default
      // charset.
      String message = res.GetResponseValue();
      byte[] msgbytes = message.getBytes();
      dataOut.write(msgbytes, 0, msgbytes.length);
      dataOut.flush();
    } catch (IOException ioe) {
      Slingswap.Err("Server error : " + ioe);
    } finally {
      try {
        in.close();
        out.close();
        dataOut.close();
        connect.close(); // we close socket connection
      } catch (Exception e) {
        Slingswap.Err("Error closing stream : " + e.getMessage());
      }
    }

  }

  /**
   * Returns keys lowercased in first-seen order, each mapped to all its values in order;
   * 'A=1&a=2&b' gives a=[1,2] and b=[null]. A pair with no '=', or one starting with '=', keeps
   * its raw undecoded text as the key with a null value. Any failure, including a null getQuery
   * when there is no query, ends parsing and returns what was collected so far.
   */
  public static HashMap<String, List<String>> splitQuery(URL url) {
    final HashMap<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
    try {
      final String[] pairs = url.getQuery().split("&");
      for (String pair : pairs) {
        final int idx = pair.indexOf("=");
        String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
        key = key.toLowerCase();
        if (!query_pairs.containsKey(key)) {
          query_pairs.put(key, new LinkedList<String>());
        }
        final String value = idx > 0 && pair.length() > idx + 1
            ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
            : null;
        query_pairs.get(key).add(value);
      }
    } catch (Exception e) {

    }
    return query_pairs;
  }
}
