/*
 * Extends ApiService with no added members, so the client offers exactly the service's calls.
 */
package org.elrofen.tycmemberapp.backend

interface ApiClientInterface : ApiService
