/*
 * Holds one trace record as a value: start time, id, method, request, account id, exception,
 * optional total time, response and a numeric uid. Fields are set only by the constructors and
 * read through getters. equals, hashCode and toString each use all nine fields, so two records
 * that differ only in uid are not equal.
 */
package com.stripe.stripeterminal.storage;

import java.util.Objects;

public final class TraceEntity {
   private long startTimeMs;
   private String id;
   private String method;
   private String request;
   private String accountId;
   private String exception;
   /**
    * This is a boxed Long that may be null; equals compares it with Objects.equals, and hashCode
    * counts null as 0.
    */
   private Long totalTimeMs;
   private String response;
   /**
    * Defaults to 0 when the mask constructor is told to omit it.
    */
   private long uid;

   public TraceEntity(long startTimeMs, String id, String method, String request, String accountId, String exception, Long totalTimeMs, String response, long uid) {
      super();
      this.startTimeMs = startTimeMs;
      this.id = id;
      this.method = method;
      this.request = request;
      this.accountId = accountId;
      this.exception = exception;
      this.totalTimeMs = totalTimeMs;
      this.response = response;
      this.uid = uid;
   }

   // Default-argument constructor: bit 0x100 of the mask means uid was omitted
   public TraceEntity(long startTimeMs, String id, String method, String request, String accountId, String exception, Long totalTimeMs, String response, long uid, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      // Only bit 0x100 is checked here: mask 256 turns any given uid into 0, while mask 0 keeps
      // it; the other arguments are passed on unchanged.
      this(startTimeMs, id, method, request, accountId, exception, totalTimeMs, response, (mask & 256) != 0 ? 0L : uid);
   }

   public final String getAccountId() {
      return this.accountId;
   }

   public final String getException() {
      return this.exception;
   }

   public final String getId() {
      return this.id;
   }

   public final String getMethod() {
      return this.method;
   }

   public final String getRequest() {
      return this.request;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference returns true without comparing fields.
      if (this != other) {
         // instanceof is false for null and other types, and both lead to false.
         if (other instanceof TraceEntity) {
            TraceEntity entity = (TraceEntity)other;
            // Objects.equals treats two nulls as equal and one null as unequal, matching the
            // null-as-0 rule in hashCode.
            if (this.startTimeMs != entity.startTimeMs || !Objects.equals(this.id, entity.id) || !Objects.equals(this.method, entity.method) || !Objects.equals(this.request, entity.request) || !Objects.equals(this.accountId, entity.accountId) || !Objects.equals(this.exception, entity.exception) || !Objects.equals(this.totalTimeMs, entity.totalTimeMs) || !Objects.equals(this.response, entity.response) || this.uid != entity.uid) {
               return false;
            }

            return true;
         }

         return false;
      }

      return true;
   }

   public final String getResponse() {
      return this.response;
   }

   public final long getStartTimeMs() {
      return this.startTimeMs;
   }

   public final Long getTotalTimeMs() {
      return this.totalTimeMs;
   }

   @Override
   public int hashCode() {
      // Each field's hash is added and then multiplied by 31, with nulls adding 0; with every
      // nullable field null and both longs 0, the result is 0.
      int result = Long.hashCode(this.startTimeMs) * 31;
      result = (result + (this.id != null ? this.id.hashCode() : 0)) * 31;
      result = (result + (this.method != null ? this.method.hashCode() : 0)) * 31;
      result = (result + (this.request != null ? this.request.hashCode() : 0)) * 31;
      result = (result + (this.accountId != null ? this.accountId.hashCode() : 0)) * 31;
      result = (result + (this.exception != null ? this.exception.hashCode() : 0)) * 31;
      result = (result + (this.totalTimeMs != null ? this.totalTimeMs.hashCode() : 0)) * 31;
      return (result + (this.response != null ? this.response.hashCode() : 0)) * 31 + Long.hashCode(this.uid);
   }

   public final long getUid() {
      return this.uid;
   }

   @Override
   public String toString() {
      // Request and response strings are printed in full, so the output grows with their length.
      return "TraceEntity(startTimeMs=" + this.startTimeMs + ", id=" + this.id + ", method=" + this.method + ", request=" + this.request + ", accountId=" + this.accountId + ", exception=" + this.exception + ", totalTimeMs=" + this.totalTimeMs + ", response=" + this.response + ", uid=" + this.uid + ")";
   }
}
