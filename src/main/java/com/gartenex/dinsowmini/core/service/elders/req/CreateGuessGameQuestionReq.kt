/*
 * Gson-mapped payload for a guess-game question: the question text, three choice texts and
 * correctChoiceIndex, an integer sent as 0 when left unset.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateGuessGameQuestionReq {
  @SerializedName("correct_choice_index")
  @Expose
  var correctChoiceIndex: Int = 0

  @SerializedName("question_text")
  @Expose
  var questionText: String = ""

  @SerializedName("choice1_text")
  @Expose
  var choice1Text: String = ""

  @SerializedName("choice2_text")
  @Expose
  var choice2Text: String = ""

  @SerializedName("choice3_text")
  @Expose
  var choice3Text: String = ""
}
